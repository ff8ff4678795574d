/*
 * Tests the sign-up screen by phone and by mail against both stubs. Phone codes are read from the
 * SMSSDK stub's log and mail codes from AppServer's, and serverAccepts shows whether an account
 * was made. Phone codes are checked by the SMS stub, so a wrong one ends as an error on the code
 * field. Mail codes are checked by the server, so a wrong one ends in a dialog.
 */
package cn.sylato.login;

import static cn.sylato.StandInTest.codeSentBy;
import static cn.sylato.StandInTest.serverAccepts;
import static cn.sylato.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.apai.SmartCat.R;
import cn.sylato.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class RegisterActivityTest extends StandInTest {
    private RegisterActivity activity;

    @Before
    public void open() {
        activity = Robolectric.setupActivity(RegisterActivity.class);
    }

    private void type(int id, String text) {
        ((EditText)activity.findViewById(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((EditText)activity.findViewById(id)).getError();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Fills in the account and password and asks for a code; returns the code that came. */
    private String getCode(String tag, int accountField, String account) throws Exception {
        type(accountField, account);
        type(R.id.et_password, "abc123");
        // The form is valid, with password abc123, so the code is really sent and logged.
        return codeSentBy(tag, () -> click(R.id.tv_get_verification_code));
    }

    private String confirmWith(String code) throws Exception {
        // Cleared so that a dialog left from an earlier confirm isn't taken as this one's.
        ShadowAlertDialog.reset();
        type(R.id.et_verification_code, code);
        click(R.id.bt_confirm);
        // Waits for either outcome: a dialog with the server's answer, or an error on the code
        // field. The method returns null in the second case.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
            || error(R.id.et_verification_code) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void tabsSwitchTheAccountFieldAndTheirColours() {
        click(R.id.register_mail);
        assertEquals(View.GONE, activity.findViewById(R.id.et_account).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_mail_account).getVisibility());
        assertEquals(Color.parseColor("#ff41bae7"),
            ((TextView)activity.findViewById(R.id.text_mail)).getCurrentTextColor());
        click(R.id.register_phone);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_account).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.et_mail_account).getVisibility());
        assertEquals(Color.parseColor("#ffdfdfdf"),
            ((TextView)activity.findViewById(R.id.text_mail)).getCurrentTextColor());
    }

    @Test
    public void eyeIconShowsAndHidesThePassword() {
        EditText password = activity.findViewById(R.id.et_password);
        // An ACTION_UP one pixel in from the field's right edge, where the eye icon is tapped.
        // Sending the same event twice toggles the field back.
        MotionEvent touch = MotionEvent.obtain(0, SystemClock.uptimeMillis(),
            MotionEvent.ACTION_UP, password.getWidth() - 1, 5, 0);
        password.dispatchTouchEvent(touch);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        password.dispatchTouchEvent(touch);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void getCodeByPhoneSendsOneAndCountsDownOnlyForAValidForm() throws Exception {
        // Two invalid forms, a five-digit account and then a three-character password, each get
        // their own field's error. The check below proves that no SMS was logged for either.
        type(R.id.et_account, "12345");
        type(R.id.et_password, "abc123");
        click(R.id.tv_get_verification_code);
        assertEquals(activity.getString(R.string.error_account), error(R.id.et_account));
        type(R.id.et_account, "13712345678");
        type(R.id.et_password, "abc");
        click(R.id.tv_get_verification_code);
        assertEquals(activity.getString(R.string.error_password), error(R.id.et_password));
        assertTrue(ShadowLog.getLogsForTag("SMSSDK").stream().noneMatch(l -> l.msg.startsWith("SMS")));

        getCode("SMSSDK", R.id.et_account, "13712345678");
        // After a real send, the button counts down from 30 seconds.
        assertEquals(activity.getString(R.string.countdown_seconds, 30),
            ((TextView)activity.findViewById(R.id.tv_get_verification_code)).getText().toString());
        activity.CountdownT = 0;
    }

    @Test
    public void signUpByPhoneChecksTheCodeAndStoresTheAccount() throws Exception {
        String code = getCode("SMSSDK", R.id.et_account, "13712345678");
        // A wrong code that surely differs from the sent one: 111111 if the code happened to be
        // 000000, else 000000. It gives no dialog, only the field error.
        assertNull(confirmWith(code.equals("000000") ? "111111" : "000000"));
        assertEquals(activity.getString(R.string.error_invalid_verification_code),
            error(R.id.et_verification_code));

        // The right code then passes, since the SMS stub keeps the last code sent to the phone,
        // and the server registers the new account.
        assertEquals(activity.getString(R.string.register_successfully), confirmWith(code));
        assertTrue(serverAccepts("13712345678", "abc123"));
        // Confirming the success dialog finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void signUpByPhoneOfAnExistingAccountIsRefused() throws Exception {
        // OWNER already has an account, so the server's register answers 201, which the screen
        // shows as register_again_failed.
        String code = getCode("SMSSDK", R.id.et_account, OWNER);
        assertEquals(activity.getString(R.string.register_again_failed), confirmWith(code));
    }

    @Test
    public void signUpByMailNeedsTheCodeMailedLast() throws Exception {
        click(R.id.register_mail);
        // AppServer logs each mailed code at INFO under its own tag.
        String code = getCode("AppServer", R.id.et_mail_account, "new@example.cn");
        // A wrong mail code makes the server answer 202, shown as tv_get_verification_code_again,
        // and creates no account, as the next line checks.
        assertEquals(activity.getString(R.string.tv_get_verification_code_again),
            confirmWith(code.equals("000000") ? "111111" : "000000"));
        assertFalse(serverAccepts("new@example.cn", "abc123"));
        assertEquals(activity.getString(R.string.register_successfully), confirmWith(code));
        assertTrue(serverAccepts("new@example.cn", "abc123"));
    }
}
