/*
 * Login screen that, on creation, finds its remember-password and auto-login check boxes and gives
 * each a listener holding this activity.
 */
package cn.sylato.login;

import android.os.Bundle;
import android.widget.CheckBox;

import cn.apai.SmartCat.R;
import cn.sylato.base.BaseActivity;

public class LoginActivity extends BaseActivity {

    final String TAG = getClass().getSimpleName();

    CheckBox mRememberPasswordCb;

    CheckBox mAutoLoginCb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before the findViewById calls, which would otherwise return
        // null and make the listener setup throw.
        setContentView(R.layout.activity_login);
        mRememberPasswordCb = findViewById(R.id.cb_remember_password);
        mRememberPasswordCb.setOnCheckedChangeListener(new RememberPasswordListener(this));
        mAutoLoginCb = findViewById(R.id.cb_auto_login);
        mAutoLoginCb.setOnCheckedChangeListener(new AutoLoginListener(this));
    }
}
