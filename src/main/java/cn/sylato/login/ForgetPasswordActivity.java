/*
 * Reuses LoginCommonActivity's form to reset a forgotten password. onCreate sets the titles, the
 * new-password hint and the account saved in Preferences, wires the back icon, and registers a
 * receiver for the same change-password result action that ChangePasswordNewActivity listens for.
 * When onConfirm is called, it starts the loading animation, keeps the submitted values in fields
 * and runs a ChangePasswordTask that carries the verification code.
 */
package cn.sylato.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.apai.SmartCat.R;
import cn.sylato.tasks.ChangePasswordTask;
import cn.sylato.util.LogUtil;
import cn.sylato.util.Preferences;

public class ForgetPasswordActivity extends LoginCommonActivity
{
    private final String TAG = getClass().getSimpleName();
    
    private String mPassword;
    TextView title_tv;
    private ImageView back;
    Context mContext;
    String mAccount;
 private String mVerification_code;
    private BroadcastReceiver mBroadcastReceiver = new ResetPasswordReceiver(this);
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;
        ((TextView) findViewById(R.id.title)).setText(R.string.title_activity_forget_password);
        back=findViewById(R.id.back);
        back.setOnClickListener(new ForgetBackListener(this));
        setToolbarTitle(getString(R.string.title_activity_forget_password));

        setPasswordHint(getString(R.string.hint_new_password));
        // Prefills the form with the account saved in Preferences.
        setUserAccount(Preferences.getUserAccount(this));

        registerReceivers();
    }
    
    @Override
   protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }
    
    private void registerReceivers() {
        IntentFilter mIntentFilter = new IntentFilter();
    	mIntentFilter.addAction("com.android.apai.CHANGE_PASSWORD_RESULT");
    	registerReceiver(mBroadcastReceiver, mIntentFilter);
    }
    
    private void unregisterReceivers() {
    	// Called from onDestroy, undoing the registration made in onCreate.
    	unregisterReceiver(mBroadcastReceiver);
    }

    
    @Override
    public boolean isGetVerificationCodeAllowed(String account) {
        // Allows a code request for any account, empty or not.
        return true;
    }
    @Override
    public void onConfirm(String account, String password,String verification_code,boolean isPhone) {
        startLoadingAnim();
        this.mAccount = account;
        this.mPassword = password;
        this.mVerification_code = verification_code;
        LogUtil.Log_e("for onConfirm");
        // Unlike the change screen, passes the entered verification code and the caller's isPhone
        // flag through unchanged.
        new ChangePasswordTask(this, this.mAccount, this.mPassword,mVerification_code,isPhone).execute();
    }
}
