/*
 * Tests the forgot-password screen. reset fills in the account and the new password newpw1, reads
 * the code the SMSSDK stub logs, confirms and waits for the result dialog. A known account gets
 * the success message, the server takes newpw1 and the positive button leads to LoginActivity; an
 * unknown account gets the failure message.
 */
package cn.sylato.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.apai.SmartCat.R;
import cn.sylato.StandInTest;
import cn.sylato.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForgetPasswordActivityTest extends StandInTest {

    private AlertDialog reset(ForgetPasswordActivity activity, String account) throws Exception {
        ((EditText)activity.findViewById(R.id.et_account)).setText(account);
        ((EditText)activity.findViewById(R.id.et_password)).setText("newpw1");
        // Waits until the code is logged, so the code is typed only after the send has happened.
        String code = codeSentBy("SMSSDK",
            () -> activity.findViewById(R.id.tv_get_verification_code).performClick());
        ((EditText)activity.findViewById(R.id.et_verification_code)).setText(code);
        activity.findViewById(R.id.bt_confirm).performClick();
        // Confirming goes through the SMS check thread and then the server, so the dialog comes
        // later.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void resetByPhoneSetsTheServersPasswordAndGoesToLogin() throws Exception {
        saveLogin(OWNER, "abc123");
        ForgetPasswordActivity activity = Robolectric.setupActivity(ForgetPasswordActivity.class);
        // The screen opens with the saved account already filled in.
        assertEquals(OWNER,
            ((EditText)activity.findViewById(R.id.et_account)).getText().toString());

        AlertDialog dialog = reset(activity, OWNER);
        assertEquals(activity.getString(R.string.reset_password_successfully),
            shadowOf(dialog).getMessage().toString());
        assertTrue(serverAccepts(OWNER, "newpw1"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OWNER, Preferences.getUserAccount(activity));
        // After the reset the account stays saved, but the stored password is emptied.
        assertEquals("", Preferences.getUserPassword(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Starts the login screen from that intent, to show that it opens with it.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    @Test
    public void resetOfAnUnknownAccountFails() throws Exception {
        ForgetPasswordActivity activity = Robolectric.setupActivity(ForgetPasswordActivity.class);
        AlertDialog dialog = reset(activity, "13911112222");
        assertEquals(activity.getString(R.string.error_change_password_failed),
            shadowOf(dialog).getMessage().toString());
    }
}
