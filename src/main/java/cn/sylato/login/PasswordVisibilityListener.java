/*
 * Checkbox handler that switches both the old- and new-password fields of
 * ChangePasswordNewActivity between visible text and masked input.
 */
package cn.sylato.login;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    final ChangePasswordNewActivity activity;

    PasswordVisibilityListener(final ChangePasswordNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.mOldPwEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            activity.mNewPwEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            activity.mOldPwEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            activity.mNewPwEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Changing the input type can move the cursor, so only the focused field has its cursor
        // returned to the end of its text.
        if (activity.mOldPwEt.hasFocus()) {
            activity.mOldPwEt.setSelection(activity.mOldPwEt.getText().length());
        }
        if (activity.mNewPwEt.hasFocus()) {
            activity.mNewPwEt.setSelection(activity.mNewPwEt.getText().length());
        }
    }
}
