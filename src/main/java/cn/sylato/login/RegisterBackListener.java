/*
 * Click listener that finishes the given RegisterActivity, whichever view was clicked.
 */
package cn.sylato.login;

import android.view.View;

class RegisterBackListener implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterBackListener(final RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
