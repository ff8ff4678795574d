/*
 * Tests of the share list screen using StandInTest's saveLogin, waitFor and context. open builds
 * the screen for one device and waits on fetched, and row reads the name drawn at a position.
 */
package cn.sylato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.apai.SmartCat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShareUserActivityTest extends StandInTest {
    private ShareUserActivity activity;
    private ListView list;

    private void open(String devUid) throws Exception {
        activity = Robolectric.buildActivity(ShareUserActivity.class,
            new Intent(context, ShareUserActivity.class).putExtra("dev_uid", devUid)).setup().get();
        list = activity.findViewById(R.id.user_listView);
        waitFor(this::fetched);
    }

    private boolean fetched() {
        return activity.mUserInfoList.isEmpty() || !"".equals(activity.mUserInfoList.get(0).getUserName());
    }

    private String row(int position) {
        // Builds a new row view through the adapter, so the text checked is what the list itself
        // would draw.
        return ((TextView)list.getAdapter().getView(position, null, list)
            .findViewById(R.id.tv_user_name)).getText().toString();
    }

    @Test
    public void listsTheUsersTheDeviceIsSharedWith() throws Exception {
        saveLogin(OWNER, "abc123");
        open("CAM001");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("13900139000", row(0));
        assertEquals("li@example.cn", row(1));
    }

    @Test
    public void confirmedTapStopsSharingWithThatUser() throws Exception {
        saveLogin(OWNER, "abc123");
        open("CAM001");
        // Tapping row 0 and confirming runs UserItemClickListener. Its broadcast makes
        // ShareUserReceiver start UserShareDevTask, and after that fetch one user must remain.
        list.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.mUserInfoList.size() == 1);
        assertEquals("li@example.cn", row(0));
    }

    @Test
    public void noSharesOrAWrongPasswordShowTheBlankRow() throws Exception {
        saveLogin(OWNER, "abc123");
        open("CAM002");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", row(0));
        // The blank row must open no dialog, which is the guard in UserItemClickListener at work.
        list.performItemClick(null, 0, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A wrong password must leave the same single blank row as a device with no shares.
        saveLogin(OWNER, "wrong1");
        open("CAM001");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", row(0));
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        // No saveLogin is called here: the back control must close the screen whatever login is
        // stored.
        open("CAM001");
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
