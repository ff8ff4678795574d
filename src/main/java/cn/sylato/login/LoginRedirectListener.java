/*
 * Dialog button handler used after a successful password reset: it reaches ForgetPasswordActivity
 * through the receiver that created it, saves that screen's account, clears the stored password
 * and opens LoginActivity.
 */
package cn.sylato.login;

import android.content.DialogInterface;
import android.content.Intent;

import cn.sylato.util.Preferences;

class LoginRedirectListener implements DialogInterface.OnClickListener {
    final ResetPasswordReceiver receiver;

    LoginRedirectListener(final ResetPasswordReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Preferences.setUserAccount(receiver.activity.mContext,
            receiver.activity.mAccount);
        // The stored password is blanked because it was replaced by the reset.
        Preferences.setUserPassword(receiver.activity.mContext, "");
        Intent intent = new Intent(receiver.activity.mContext, LoginActivity.class);
        receiver.activity.startActivity(intent);
    }
}
