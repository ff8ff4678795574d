/*
 * Opens LoginActivity under Robolectric and checks that its remember-password and auto-login check
 * boxes toggle with each click.
 */
package cn.sylato.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import cn.apai.SmartCat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void opensAndItsBoxesFollowTaps() {
        // setupActivity runs the activity through create, start and resume, so its layout exists
        // before the boxes are looked up.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        CheckBox remember = activity.findViewById(R.id.cb_remember_password);
        CheckBox autoLogin = activity.findViewById(R.id.cb_auto_login);
        remember.performClick();
        assertTrue(remember.isChecked());
        autoLogin.performClick();
        assertTrue(autoLogin.isChecked());
        // A second click on the same box must clear it again.
        autoLogin.performClick();
        assertFalse(autoLogin.isChecked());
    }
}
