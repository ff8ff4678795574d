/*
 * Handles taps on the share list. A guard drops taps on rows with no user. The confirm dialog runs
 * the delete on a new thread. The broadcast sent afterwards is what ShareUserReceiver answers by
 * fetching the list again.
 */
package cn.sylato;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

import cn.apai.SmartCat.R;
import cn.model.bean.UserInfo;
import cn.sylato.util.ApaiDes3Util;
import cn.sylato.util.HttpUtils;
import cn.sylato.util.LogUtil;

/**
 * A tap on a user asks whether to stop sharing the device with that user; yes removes the
 * share on the server and broadcasts "com.android.apai.CHANGE_USER_DEL_SHARE".
 */
class UserItemClickListener implements AdapterView.OnItemClickListener {
    private static final String URL = "https://app-server.example/hi3518/user_login/user_del_share.php";

    final ShareUserActivity activity;

    UserItemClickListener(final ShareUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps past the end of the list, or on a row whose user name is null or empty, open no
        // dialog; the blank row shown when nothing is shared is one such row.
        if (position >= activity.mUserInfoList.size()
            || TextUtils.isEmpty(activity.mUserInfoList.get(position).getUserName())) {
            return;
        }
        final UserInfo userInfo = activity.mUserInfoList.get(position);
        // The dialog button fires on the main thread, so the network call is moved onto its own
        // thread.
        new AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.delete_share_confirm, userInfo.getUserName()))
            .setPositiveButton(R.string.dialog_positive,
                (dialog, which) -> new Thread(() -> deleteShare(userInfo)).start())
            .setNegativeButton(R.string.dialog_negative, null)
            .show();
    }

    /**
     * Sends the owner's account, the 3DES-encrypted password, the device uid and the shared user's
     * id; the server's code is only logged and never checked.
     */
    private void deleteShare(UserInfo userInfo) {
        try {
            JSONObject json = new JSONObject();
            json.put("user_name", activity.userAccount);
            json.put("password", ApaiDes3Util.encrypt(activity.password));
            json.put("dev_uid", activity.mDevUID);
            json.put("share_user_id", userInfo.getId());
            LogUtil.Log_e("delete share: " + HttpUtils.post(URL, json.toString()));
        } catch (Exception e) {
            LogUtil.Log_e("delete share: " + e);
        }
        // Sent whether the post succeeded or threw, so the list is always fetched again and shows
        // whatever the server now holds.
        activity.sendBroadcast(new Intent("com.android.apai.CHANGE_USER_DEL_SHARE"));
    }
}
