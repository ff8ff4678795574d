/*
 * Checkbox handler that sets the LoginActivity's remember-password checkbox to checked whenever a
 * checkbox becomes checked.
 */
package cn.sylato.login;

import android.widget.CompoundButton;

class RememberPasswordListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity activity;

    RememberPasswordListener(final LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.mRememberPasswordCb.setChecked(true);
        }
    }
}
