/*
 * Registration screen built on LoginCommonActivity: it labels the confirm button and title, wires
 * the back button and never limits code requests. On confirm, it runs RegisterTask, which encrypts
 * the password with ApaiDes3Util, posts to the phone or e-mail registration endpoint and turns the
 * returned status into a dialog.
 */
package cn.sylato.login;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.apai.SmartCat.R;
import cn.sylato.util.ApaiDes3Util;
import cn.sylato.util.HttpUtils;
import cn.sylato.util.LogUtil;

public class RegisterActivity extends LoginCommonActivity {
    private ImageView back;
    TextView title_tv;
    /**
     * This private TAG hides the inherited package-private one and has the same value.
     */
    private final String TAG = getClass().getSimpleName();

    private RegisterTask mUserRegisterTask;

    /**
     * Holds the status returned by HttpUtils.post, written on the task's background thread; it is
     * set to 0 when the request throws.
     */
    private int mUserRegId;
    /**
     * refUrl is used for phone accounts and refEmailUrl for e-mail accounts, chosen by isPhone.
     */
    private final String refUrl = "https://app-server.example/hi3518/user_login/user_register.php";
    private final String refEmailUrl = "https://app-server.example/hi3518/user_login/user_email_register.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first because it sets the content view that these lookups need.
        setConfirmBt(getString(R.string.register_confirm_button));
        ((TextView)findViewById(R.id.title)).setText(R.string.tv_text_register);
        back = findViewById(R.id.back);
        back.setOnClickListener(new RegisterBackListener(this));
    }

    @Override
    public boolean isGetVerificationCodeAllowed(String phoneNum) {
        // Registration adds no limit of its own on requesting codes.
        return true;
    }

    @Override
    public void onConfirm(String phoneNum, String password,
        String verificationCode, boolean isPhone) {
        // The loading animation is stopped in onRegisterResult on both success and failure.
        startLoadingAnim();
        LogUtil.Log_e("reg onConfirm");
        mUserRegisterTask = new RegisterTask(this, phoneNum, password,
            verificationCode, isPhone);
        mUserRegisterTask.execute();

    }

    /**
     * doInBackground runs off the main thread; onPostExecute runs on the main thread, where the
     * dialogs are built.
     */
    class RegisterTask extends AsyncTask<Void, Void, Boolean> {

        private final String account;

        private final String password;

        private final String verificationCode;

        private boolean isPhone;

        Context context;

        private String failureMessage;

        RegisterTask(Context context, String phone, String password,
            String verifyCode, boolean isPhone) {
            this.context = context;
            // Holds a phone number or an e-mail address, depending on isPhone.
            account = phone;
            this.password = password;
            verificationCode = verifyCode;
            this.isPhone = isPhone;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return registerInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            onRegisterResult(isSuccess);
        }

        @Override
        protected void onCancelled() {
        }

        protected Boolean registerInBackground(Void... params) {
            Boolean isOk = false;
            try {
                // Only the password is encrypted; the account and verification code are sent as
                // typed.
                String new_data = ApaiDes3Util.encrypt(password);
                String url = isPhone ? refUrl : refEmailUrl;
                mUserRegId = HttpUtils.post(url, HttpUtils.JsonUserRegisterData(
                    context, account, new_data, verificationCode, 0));
            } catch (Exception e) {
                e.printStackTrace();
                mUserRegId = 0;
            }
            LogUtil.Log_e("mUserLoginId:" + mUserRegId);
            // Status mapping: 200 is success, 201 gives the register-again message, 202 asks for a
            // new code, and anything else, for example 500 or 0, reports a server connection
            // failure.
            if (mUserRegId == 200) {
                isOk = true;
            } else if (mUserRegId == 201) {
                isOk = false;
                failureMessage = getString(R.string.register_again_failed);
            } else if (mUserRegId == 202) {
                isOk = false;
                failureMessage = getString(R.string.tv_get_verification_code_again);
            } else {
                isOk = false;
                failureMessage = getString(R.string.error_connect_server_failed);
            }

            return isOk;
        }

        /**
         * Stops the loading animation before showing either the success dialog or the failure
         * dialog with failureMessage.
         */
        protected void onRegisterResult(final Boolean isSuccess) {
            stopLoadingAnim();
            if (isSuccess) {
                new AlertDialog.Builder(context)
                    .setMessage(getString(R.string.register_successfully))
                    .setPositiveButton(getString(R.string.dialog_positive),
                        new RegisterSuccessListener(this))
                    .show();
            } else {
                new AlertDialog.Builder(context).setMessage(failureMessage)
                    .setPositiveButton(getString(R.string.dialog_positive),
                        new RegisterFailureListener(this))
                    .show();
            }
        }
    }

}
