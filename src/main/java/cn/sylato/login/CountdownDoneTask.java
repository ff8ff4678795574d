/*
 * Runnable that restores the get-code button's idle text and background when the countdown ends;
 * it touches views, so it must run on the main thread.
 */
package cn.sylato.login;

import cn.apai.SmartCat.R;

class CountdownDoneTask implements Runnable {
    final LoginCommonActivity activity;

    CountdownDoneTask(final LoginCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mGetVerificationCodeTv.setText(R.string.tv_get_verification_code);
        activity.mGetVerificationCodeTv.setBackgroundResource(R.drawable.shape_verif_code);
    }
}
