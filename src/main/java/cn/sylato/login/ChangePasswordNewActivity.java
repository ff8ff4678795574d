/*
 * Lets a signed-in user change their password. The confirm button runs local checks on the old and
 * new entries and compares the old one with the password kept in Preferences. Only if all pass
 * does it start a ChangePasswordTask for the stored account. A receiver for the change-password
 * result action is registered in onCreate and removed in onDestroy, so it listens only while the
 * activity exists.
 */
package cn.sylato.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import cn.apai.SmartCat.R;
import cn.common.util.InputValidator;
import cn.sylato.base.BaseActivity;
import cn.sylato.tasks.ChangePasswordTask;
import cn.sylato.util.Preferences;
import cn.sylato.util.ToastUtil;
import cn.sylato.util.ULog;

public class ChangePasswordNewActivity extends BaseActivity implements View.OnClickListener{
    private final String TAG = getClass().getSimpleName();

    EditText mOldPwEt;
    EditText mNewPwEt;

   private String mPasswordErrorInfo;

	private Button mConfirmBt;

	private CheckBox mShowPasswordCb;

	private Context mContext;
	
	/**
	 * Created with a reference to this activity when the instance is constructed; this same object
	 * is what registerReceivers adds and unregisterReceivers removes.
	 */
	private BroadcastReceiver mBroadcastReceiver = new ChangePasswordReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initViews();
		registerReceivers();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the receiver stops getting result broadcasts once
		// teardown begins.
		unregisterReceivers();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The home item finishes the activity, and every item is still passed on to super
			// afterwards.
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		initToolbar();

		mContext = this;
		mOldPwEt = findViewById(R.id.et_old_pw);
		mOldPwEt.setOnClickListener(this);
		// Both password fields start masked; only the new-password field can later be unmasked by
		// the checkbox.
		mOldPwEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		mNewPwEt = findViewById(R.id.et_new_pw);
		mNewPwEt.setOnClickListener(this);
		mNewPwEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		mConfirmBt = findViewById(R.id.bt_confirm);
		mConfirmBt.setOnClickListener(this);

		mShowPasswordCb = findViewById(R.id.show_password);
		mShowPasswordCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				// Checked shows the new password as plain text, unchecked masks it again; the
				// old-password field is never affected.
				if (checked) {
					mNewPwEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mNewPwEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}
	private void initToolbar(){
    }
	/**
	 * Checks run in a fixed order: old format, new format, old against the stored password, then
	 * old differing from new.
	 */
	private void attemptChangePassword() {
		String oldPassword = mOldPwEt.getText().toString();
		String newPassword = mNewPwEt.getText().toString();

		// Stop at the first failed check.
		if (!isPasswordValid(oldPassword)) {
			// setError uses the message that isPasswordValid just stored, so it depends on that
			// call having run first on this same value.
			mOldPwEt.setError(mPasswordErrorInfo);
			mOldPwEt.requestFocus();
		} else if (!isPasswordValid(newPassword)) {
			mNewPwEt.setError(mPasswordErrorInfo);
			mNewPwEt.requestFocus();
		} else if (!checkOldPw(oldPassword)) {
			ToastUtil.show(mContext, getString(R.string.error_old_password));
		} else if (oldPassword.equals(newPassword)) {
			ToastUtil.show(mContext, getString(R.string.error_same_password));
		} else {
			changePassword(newPassword);
		}
	}

	/**
	 * Accepts 6 to 12 characters inclusive that also pass InputValidator, and leaves the failure
	 * reason in mPasswordErrorInfo as a side effect. Example: "abc12" has length 5, so if its
	 * characters are allowed it skips the over-12 branch and fails the under-6 one, giving the
	 * length error.
	 */
	private boolean isPasswordValid(String password) {
		boolean isValid = true;
		if (TextUtils.isEmpty(password)) {
			mPasswordErrorInfo = getString(R.string.error_password_empty);
			isValid = false;
		} else if (!InputValidator.isValidCharacters(password)) {
			mPasswordErrorInfo = getString(R.string.error_password);
			isValid = false;
		}else if (password.length() > 12) {
			mPasswordErrorInfo = getString(R.string.error_password_length);
			isValid = false;
		} else if (password.length() < 6) {
			mPasswordErrorInfo = getString(R.string.error_password_length);
			isValid = false;
		}
		
		return isValid;
	}
	
	private boolean checkOldPw(String password) {
		// Exact, case-sensitive comparison with the locally stored password; no request is made
		// here.
		return Preferences.getUserPassword(mContext).equals(password);
	}
	
	private void changePassword(String newPassword) {
		String account = Preferences.getUserAccount(mContext);
		// Sends an empty verification code and treats the account as a phone number whenever it
		// has no "@"; an account like "name@host" is sent as non-phone.
		new ChangePasswordTask(mContext, account, newPassword, "", !account.contains("@")).execute();
	}
	
	@Override
	public void onClick(View v) {
		ULog.d(TAG, "onClick");
		// Only the confirm button starts an attempt; clicks on the two password fields just reach
		// the log line.
		if (v.equals(mConfirmBt)) {
			attemptChangePassword();
		}
	}
	
	
	
	private void registerReceivers() {
		registerReceiver(mBroadcastReceiver, new IntentFilter("com.android.apai.CHANGE_PASSWORD_RESULT"));
	}

	private void unregisterReceivers() {
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			// The receiver is not registered, so there is nothing to remove.
		}
		
	}
	
}
