/*
 * SMS send-code callback that reports the outcome with a toast; the toast is posted to the main
 * thread because the callback may arrive on another thread.
 */
package cn.sylato.login;

import cn.apai.SmartCat.R;
import cn.jpush.sms.SMSSDK;
import cn.sylato.util.ToastUtil;

class SendCodeCallback implements SMSSDK.SendCodeListener {
    final LoginCommonActivity activity;

    SendCodeCallback(final LoginCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCodeSent(String phone) {
        activity.runOnUiThread(() -> ToastUtil.show(activity,
            activity.getString(R.string.verification_code_sent)));
    }

    @Override
    public void onCodeSendFailed(String phone, String reason) {
        // Only a failure zeroes CountdownT, the value that the countdown text shows.
        activity.CountdownT = 0;
        activity.runOnUiThread(() -> ToastUtil.show(activity,
            activity.getString(R.string.verification_code_send_failed)));
    }
}
