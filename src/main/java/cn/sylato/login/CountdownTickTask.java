/*
 * Runnable that shows CountdownT in the button text; it reads the field at run time, and it must
 * run on the main thread.
 */
package cn.sylato.login;

import cn.apai.SmartCat.R;

class CountdownTickTask implements Runnable {
    final LoginCommonActivity activity;

    CountdownTickTask(final LoginCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mGetVerificationCodeTv.setText(
            activity.getString(R.string.countdown_seconds, activity.CountdownT));
    }
}
