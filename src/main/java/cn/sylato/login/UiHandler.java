/*
 * Main-looper handler that turns CheckCodeCallback's messages into calls on LoginCommonActivity,
 * so those methods may safely update views.
 */
package cn.sylato.login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UiHandler extends Handler {
    final LoginCommonActivity activity;

    UiHandler(final LoginCommonActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case LoginCommonActivity.MSG_CHECK_CODE_SUCCESS:
                activity.checkCodeSuccess();
                break;
            case LoginCommonActivity.MSG_CHECK_CODE_FAILED:
                activity.checkCodeFailed();
                break;
            // Any other what is ignored, so each new message code needs its own case here.
            default:
                break;
        }
    }
}
