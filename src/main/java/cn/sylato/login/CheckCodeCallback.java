/*
 * SMS code-check callback that hands both outcomes to mHandler as messages; UiHandler maps those
 * messages to checkCodeSuccess and checkCodeFailed on the main thread.
 */
package cn.sylato.login;

import cn.apai.SmartCat.R;
import cn.jpush.sms.SMSSDK;

class CheckCodeCallback implements SMSSDK.CheckCodeListener {
    final LoginCommonActivity activity;

    CheckCodeCallback(final LoginCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCodeChecked(String phone) {
        activity.mHandler.sendEmptyMessage(LoginCommonActivity.MSG_CHECK_CODE_SUCCESS);
    }

    @Override
    public void onCodeCheckFailed(String phone, String reason) {
        // The error text is stored before the message is sent, so it is already set when the
        // failure message is handled.
        activity.mVerificationCodeErrorInfo =
            activity.getString(R.string.error_invalid_verification_code);
        activity.mHandler.sendEmptyMessage(LoginCommonActivity.MSG_CHECK_CODE_FAILED);
    }
}
