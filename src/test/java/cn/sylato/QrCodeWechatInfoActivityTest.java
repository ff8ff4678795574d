/*
 * Robolectric tests of the device QR screen, built from an intent naming the device and a stored
 * account. They check the address the screen loads, the reload on touch and on resume, saving the
 * picture, both back controls and QR image creation.
 */
package cn.sylato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.apai.SmartCat.R;
import cn.sylato.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QrCodeWechatInfoActivityTest {
    /**
     * The expected address carries the device uid from the intent and the stored account,
     * percent-encoded, so the space becomes %20 and the at sign %40.
     */
    private static final String PAGE = "http://devqr.example/wechat_zyhl/getDevQR.php"
        + "?imei=CAM123&user_name=a%20b%40x.cn&platform=hi3518";

    private ActivityController<QrCodeWechatInfoActivity> controller;
    private QrCodeWechatInfoActivity activity;
    private WebView webView;

    @Before
    public void open() throws Exception {
        // Stored before the activity is built, because the address checked in these tests includes
        // this account.
        Preferences.setUserAccount(RuntimeEnvironment.getApplication(), "a b@x.cn");
        controller = Robolectric.buildActivity(QrCodeWechatInfoActivity.class,
            new Intent().putExtra("dev_uid", "CAM123")).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView1);
        StandInTest.waitFor(() -> true);
    }

    /**
     * Loading about:blank first makes the last loaded address differ from PAGE, so the check
     * passes only if the action starts a new load.
     */
    private void assertReloads(Runnable action) throws Exception {
        webView.loadUrl("about:blank");
        action.run();
        StandInTest.waitFor(() -> PAGE.equals(shadowOf(webView).getLastLoadedUrl()));
    }

    @Test
    public void loadsTheDevicesQrPage() {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void touchAndResumeReloadThePage() throws Exception {
        assertReloads(() -> activity.dispatchTouchEvent(MotionEvent.obtain(0,
            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 20, 0)));
        // Pause followed by resume is the second action that must reload, again starting from
        // about:blank.
        assertReloads(() -> controller.pause().resume());
    }

    @Test
    public void saveWritesThePictureToTheCameraFolderOrSaysItFailed() throws Exception {
        // Mounted external storage lets the save reach the DCIM/Camera folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's WebView is never laid out; give it the size that it has on a phone.
        ReflectionHelpers.setField(webView, "mRight", 320);
        ReflectionHelpers.setField(webView, "mBottom", 374);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        activity.findViewById(R.id.camera_saveqr_rl).performClick();
        // Exactly one non-empty file must appear after one click.
        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // The scan callback is fired directly; its handler message must produce the saved toast.
        new ScreenshotScanListener(activity).onScanCompleted(saved[0].getPath(), null);
        StandInTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.snapshot_saved), ShadowToast.getTextOfLatestToast());

        // Removing the folder and putting a plain file at its path makes the next save fail, and
        // that save must show the failure toast at once, with no waiting.
        saved[0].delete();
        camera.delete();
        camera.createNewFile();
        activity.findViewById(R.id.camera_saveqr_rl).performClick();
        assertEquals(activity.getString(R.string.snapshot_save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eitherBackControlClosesTheScreen() {
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        // A second screen is built because the first is already finishing, so the other back
        // control is checked on a fresh one.
        QrCodeWechatInfoActivity other = Robolectric.buildActivity(QrCodeWechatInfoActivity.class,
            new Intent().putExtra("dev_uid", "CAM123")).setup().get();
        other.findViewById(R.id.left_ll).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void createQrImageShowsTheBorderedCode() {
        ImageView code = activity.findViewById(R.id.fq_code_iv);
        // A non-empty address must give a visible 640 by 640 bitmap; the empty string must then
        // hide the view.
        activity.createQRImage(PAGE);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals(640, ((BitmapDrawable)code.getDrawable()).getBitmap().getWidth());
        assertEquals(640, ((BitmapDrawable)code.getDrawable()).getBitmap().getHeight());
        activity.createQRImage("");
        assertEquals(View.GONE, code.getVisibility());
    }
}
