/*
 * In the background, posts the address, encrypted password and time. Then, on the main thread,
 * broadcasts the result, which VerificationCodeReceiver turns into a toast and, on failure, a
 * zeroed CountdownT.
 */
package cn.sylato.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONObject;

import cn.sylato.util.ApaiDes3Util;
import cn.sylato.util.HttpUtils;
import cn.sylato.util.LogUtil;

/**
 * Asks the server to mail a verification code to the address, then broadcasts
 * "com.android.apai.CHANGE_GET_VFCODE_RESULT" with whether it was sent.
 */
public class sendEmailCodeTask extends AsyncTask<Void, Void, Boolean> {
    private static final String URL = "https://app-server.example/hi3518/user_login/user_email_code.php";

    private final Context context;
    private final String email;
    private final String password;
    private final String time;

    public sendEmailCodeTask(Context context, String email, String password, String time) {
        this.context = context;
        this.email = email;
        this.password = password;
        this.time = time;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_name", email);
            json.put("password", ApaiDes3Util.encrypt(password));
            // The time is sent exactly as the caller gave it; nothing here formats or checks it.
            json.put("time", time);
            // Only a server code of 200 counts as sent; other codes, network failures and a bad
            // JSON answer all give false.
            return HttpUtils.post(URL, json.toString()) == 200;
        } catch (Exception e) {
            // Exceptions become false, so the result broadcast always goes out.
            LogUtil.Log_e("sendEmailCodeTask: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        Intent intent = new Intent("com.android.apai.CHANGE_GET_VFCODE_RESULT");
        intent.putExtra("result", isSuccess);
        context.sendBroadcast(intent);
    }
}
