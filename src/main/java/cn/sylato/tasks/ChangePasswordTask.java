/*
 * In the background, builds the sign-up style body with type 0 and the encrypted new password,
 * then posts it. Then, on the main thread, broadcasts the outcome for a receiver to act on.
 */
package cn.sylato.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.sylato.util.ApaiDes3Util;
import cn.sylato.util.HttpUtils;
import cn.sylato.util.LogUtil;

/**
 * Sets a new password for the account on the server, then broadcasts
 * "com.android.apai.CHANGE_PASSWORD_RESULT" with whether it was set.
 */
public class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {
    private static final String URL = "https://app-server.example/hi3518/user_login/user_reset_password.php";
    private static final String EMAIL_URL = "https://app-server.example/hi3518/user_login/user_email_reset_password.php";

    private final Context context;
    private final String account;
    private final String password;
    private final String verificationCode;
    private final boolean isPhone;

    public ChangePasswordTask(Context context, String account, String password,
        String verificationCode, boolean isPhone) {
        this.context = context;
        this.account = account;
        this.password = password;
        this.verificationCode = verificationCode;
        this.isPhone = isPhone;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The password goes out 3DES-encrypted while the code goes as typed; the context is
            // passed in but never written into the body.
            String body = HttpUtils.JsonUserRegisterData(context, account,
                ApaiDes3Util.encrypt(password), verificationCode, 0);
            // isPhone only picks which endpoint gets the same body. Success means a server code of
            // exactly 200; any other code, a network error or a malformed answer gives false.
            return HttpUtils.post(isPhone ? URL : EMAIL_URL, body) == 200;
        } catch (Exception e) {
            // Failures are logged, not thrown, so onPostExecute always runs and a result is always
            // broadcast.
            LogUtil.Log_e("ChangePasswordTask: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        Intent intent = new Intent("com.android.apai.CHANGE_PASSWORD_RESULT");
        intent.putExtra("result", isSuccess);
        context.sendBroadcast(intent);
    }
}
