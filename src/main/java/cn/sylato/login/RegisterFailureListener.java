/*
 * Dialog button listener for a failed sign-up; it only dismisses the dialog, so RegisterActivity
 * stays open for another try.
 */
package cn.sylato.login;

import android.content.DialogInterface;

class RegisterFailureListener implements DialogInterface.OnClickListener {
    final RegisterActivity.RegisterTask task;

    RegisterFailureListener(final RegisterActivity.RegisterTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
