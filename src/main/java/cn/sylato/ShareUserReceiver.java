/*
 * Keeps ShareUserActivity's list in step with the server. A finished fetch copies the shared
 * static mDeviceInfos into the adapter's list. A deleted share starts a new fetch, and that
 * fetch's own broadcast then refreshes the list.
 */
package cn.sylato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.sylato.tasks.UserShareDevTask;

class ShareUserReceiver extends BroadcastReceiver {
    final ShareUserActivity activity;

    ShareUserReceiver(final ShareUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.android.apai.CHANGE_USER_SHARE_GET".equals(action)) {
            // The list is cleared first, so each fetch replaces the rows rather than appending to
            // them.
            activity.mUserInfoList.clear();
            activity.mUserInfoList.addAll(ShareUserActivity.mDeviceInfos);
            activity.mUserInfoAdapter.notifyDataSetChanged();
        } else if ("com.android.apai.CHANGE_USER_DEL_SHARE".equals(action)) {
            new UserShareDevTask(activity, activity.userAccount, activity.password,
                activity.mDevUID).execute();
        }
    }
}
