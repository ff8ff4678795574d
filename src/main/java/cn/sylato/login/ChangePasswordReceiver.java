/*
 * Handles the change-password result broadcast for ChangePasswordNewActivity: on success it saves
 * the new password, shows a success toast and closes the screen, and on failure it shows an error
 * toast and leaves the screen open.
 */
package cn.sylato.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.apai.SmartCat.R;
import cn.sylato.util.Preferences;
import cn.sylato.util.ToastUtil;

class ChangePasswordReceiver extends BroadcastReceiver {

    final ChangePasswordNewActivity activity;

    ChangePasswordReceiver(final ChangePasswordNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.android.apai.CHANGE_PASSWORD_RESULT".equals(action)) {
            // A missing "result" extra defaults to false and is treated as a failure.
            if (intent.getBooleanExtra("result", false)) {
                // The password is read from the new-password field when the broadcast arrives, so
                // that field must still hold the submitted text at that moment.
                Preferences.setUserPassword(activity, activity.mNewPwEt.getText().toString());
                ToastUtil.show(activity, activity.getString(R.string.change_password_successfully));
                activity.finish();
            } else {
                ToastUtil.show(activity, activity.getString(R.string.error_change_password_failed));
            }
        }
    }
}
