/*
 * Key listener that lets Enter in a field act as a tap on the confirm button.
 */
package cn.sylato.login;

import android.view.KeyEvent;
import android.view.View;

import cn.apai.SmartCat.R;

class EditKeyListener implements View.OnKeyListener {
    final LoginCommonActivity activity;

    EditKeyListener(final LoginCommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP makes one press click once rather than twice; returning true
        // consumes that key-up event.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            activity.findViewById(R.id.bt_confirm).performClick();
            return true;
        }
        return false;
    }
}
