/*
 * Receives the change-password result broadcast for ForgetPasswordActivity and stops its loading
 * animation. On success, it shows a dialog whose button runs LoginRedirectListener to open the
 * login screen; on failure, it shows an error dialog whose button only closes it.
 */
package cn.sylato.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.apai.SmartCat.R;

import java.util.HashMap;

class ResetPasswordReceiver extends BroadcastReceiver {

    final ForgetPasswordActivity activity;

    ResetPasswordReceiver(final ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.android.apai.CHANGE_PASSWORD_RESULT")) {
            // The animation is stopped before either dialog so that it never stays running behind
            // a result.
            activity.stopLoadingAnim();
            // A missing "result" extra defaults to false and is reported as a failure.
            boolean isSuccess = intent.getBooleanExtra("result", false);
            if (isSuccess) {
                HashMap<String, String> data = new HashMap<String, String>();
                String timestamp = String.valueOf(System.currentTimeMillis());
                data.put("ts", timestamp);
                // Dialogs use the activity's context; LoginRedirectListener gets this receiver to
                // reach the activity's account and context.
                new AlertDialog.Builder(activity.mContext)
                    .setMessage(
                        activity.mContext
                            .getString(R.string.reset_password_successfully))
                    .setPositiveButton(
                        activity.mContext.getString(R.string.dialog_positive),
                        new LoginRedirectListener(this)).show();
            } else {
                // The null button listener means the button only dismisses the dialog, leaving the
                // user on the reset screen.
                new AlertDialog.Builder(activity.mContext)
                    .setMessage(
                        activity.mContext
                            .getString(R.string.error_change_password_failed))
                    .setPositiveButton(
                        activity.mContext.getString(R.string.dialog_positive),
                        null).show();
            }
        }
    }
}
