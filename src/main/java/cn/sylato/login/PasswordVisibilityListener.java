package cn.sylato.login;

import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    final ChangePasswordNewActivity activity;

    PasswordVisibilityListener(final ChangePasswordNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.mOldPwEt.setInputType(145);
            activity.mNewPwEt.setInputType(145);
        } else {
            activity.mOldPwEt.setInputType(129);
            activity.mNewPwEt.setInputType(129);
        }
        if (activity.mOldPwEt.hasFocus()) {
            activity.mOldPwEt.setSelection(activity.mOldPwEt.getText().length());
        }
        if (activity.mNewPwEt.hasFocus()) {
            activity.mNewPwEt.setSelection(activity.mNewPwEt.getText().length());
        }
    }
}
