/*
 * Touching the password field's right-hand icon flips showPassword, then calls togglePwdShowpsd so
 * the field follows the new value.
 */
package cn.sylato.login;

import cn.sylato.widget.EditTextDrawable;

class PasswordDrawableListener implements EditTextDrawable.DrawableListener {
    final LoginCommonActivity activity;

    PasswordDrawableListener(final LoginCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRightDrawableClick(EditTextDrawable view) {
        activity.showPassword = !activity.showPassword;
        activity.togglePwdShowpsd(activity.pwDrawable);
    }
}
