/*
 * Logs every change to a login-screen checkbox and, whenever it becomes unchecked, sets the
 * LoginActivity's auto-login checkbox to unchecked.
 */
package cn.sylato.login;

import android.widget.CompoundButton;

import cn.sylato.util.ULog;

class AutoLoginListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity activity;

    AutoLoginListener(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
        boolean isChecked) {
        ULog.d(activity.TAG, "onCheckedChanged isChecked:" + isChecked);
        if (!isChecked) {
            activity.mAutoLoginCb.setChecked(false);
        }
    }
}
