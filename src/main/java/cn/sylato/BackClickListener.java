/*
 * Click listener that finishes the ShareUserActivity it was built with, whichever view was
 * clicked.
 */
package cn.sylato;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ShareUserActivity activity;

    BackClickListener(final ShareUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
