package cn.sylato.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import cn.apai.SmartCat.R;
import cn.sylato.StandInTest;
import cn.sylato.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordNewActivityTest extends StandInTest {
    private ChangePasswordNewActivity activity;

    @Before
    public void open() {
        // Saved before the activity is created, so it opens with OWNER's login in place.
        saveLogin(OWNER, "abc123");
        activity = Robolectric.setupActivity(ChangePasswordNewActivity.class);
    }

    private void attempt(String oldPassword, String newPassword) {
        // Errors and toasts are cleared first, so each check sees only what this attempt produced
        // and not a leftover from the one before.
        activity.mOldPwEt.setError(null);
        activity.mNewPwEt.setError(null);
        ShadowToast.reset();
        activity.mOldPwEt.setText(oldPassword);
        activity.mNewPwEt.setText(newPassword);
        activity.findViewById(R.id.bt_confirm).performClick();
    }

    @Test
    public void changesThePasswordOnTheServerAndKeepsIt() throws Exception {
        attempt("abc123", "xyz789");
        // The change reaches the server asynchronously, and success ends in finish.
        waitFor(activity::isFinishing);
        assertEquals("xyz789", Preferences.getUserPassword(activity));
        assertTrue(serverAccepts(OWNER, "xyz789"));
    }

    @Test
    public void checksStopABadChangeBeforeTheServer() throws Exception {
        // No waiting between attempts, so every refusal must show at once from the click. Five
        // characters (abc12) and thirteen (abcdefghijklm) both give the length error, while the
        // six of xyz789 pass; a space gives the password error.
        attempt("", "xyz789");
        assertEquals(activity.getString(R.string.error_password_empty), activity.mOldPwEt.getError());
        attempt("abc123", "abc12");
        assertEquals(activity.getString(R.string.error_password_length), activity.mNewPwEt.getError());
        attempt("abc123", "abcdefghijklm");
        assertEquals(activity.getString(R.string.error_password_length), activity.mNewPwEt.getError());
        attempt("abc123", "abc 123");
        assertEquals(activity.getString(R.string.error_password), activity.mNewPwEt.getError());
        attempt("abc124", "xyz789");
        assertEquals(activity.getString(R.string.error_old_password), ShadowToast.getTextOfLatestToast());
        attempt("abc123", "abc123");
        assertEquals(activity.getString(R.string.error_same_password), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts changed the server or the saved password.
        assertTrue(serverAccepts(OWNER, "abc123"));
        assertEquals("abc123", Preferences.getUserPassword(activity));
    }

    @Test
    public void showPasswordBoxShowsAndHidesTheNewPassword() {
        activity.findViewById(R.id.show_password).performClick();
        assertTrue(activity.mNewPwEt.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertTrue(activity.mOldPwEt.getTransformationMethod() instanceof PasswordTransformationMethod);
        activity.findViewById(R.id.show_password).performClick();
        assertTrue(activity.mNewPwEt.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
