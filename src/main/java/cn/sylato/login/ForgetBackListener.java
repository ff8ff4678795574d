/*
 * Click handler that finishes the ForgetPasswordActivity it was built with, returning to the
 * previous screen.
 */
package cn.sylato.login;

import android.view.View;

class ForgetBackListener implements View.OnClickListener {
    final ForgetPasswordActivity activity;

    ForgetBackListener(final ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
