/*
 * Receiver for the broadcast that sendEmailCodeTask sends when done: it shows the code-sent toast
 * on success, and on failure it zeroes CountdownT and shows the failure toast.
 */
package cn.sylato.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.apai.SmartCat.R;
import cn.sylato.util.ToastUtil;

class VerificationCodeReceiver extends BroadcastReceiver {
    final LoginCommonActivity activity;

    VerificationCodeReceiver(final LoginCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.android.apai.CHANGE_GET_VFCODE_RESULT".equals(intent.getAction())) {
            // The default of false makes a broadcast without the extra count as a failure.
            if (intent.getBooleanExtra("result", false)) {
                ToastUtil.show(activity, activity.getString(R.string.verification_code_sent));
            } else {
                activity.CountdownT = 0;
                ToastUtil.show(activity,
                    activity.getString(R.string.verification_code_send_failed));
            }
        }
    }
}
