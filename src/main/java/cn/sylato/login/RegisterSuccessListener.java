/*
 * Dialog button listener for a finished sign-up that closes the screen it came from; task.context
 * must be a RegisterActivity, or the cast throws.
 */
package cn.sylato.login;

import android.content.DialogInterface;

class RegisterSuccessListener implements DialogInterface.OnClickListener {
    final RegisterActivity.RegisterTask task;

    RegisterSuccessListener(final RegisterActivity.RegisterTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((RegisterActivity)task.context).finish();
    }
}
