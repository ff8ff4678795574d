/*
 * On a worker thread, rebuilds the static list ShareUserActivity.mDeviceInfos. Then, on the main
 * thread, broadcasts so that ShareUserReceiver copies the list into the screen.
 */
package cn.sylato.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.model.bean.UserInfo;
import cn.sylato.ShareUserActivity;
import cn.sylato.util.ApaiDes3Util;
import cn.sylato.util.HttpUtils;
import cn.sylato.util.LogUtil;

/**
 * Fetches the users a device is shared with into ShareUserActivity.mDeviceInfos, then
 * broadcasts "com.android.apai.CHANGE_USER_SHARE_GET".
 */
public class UserShareDevTask extends AsyncTask<Void, Void, Void> {
    private static final String URL = "https://app-server.example/hi3518/user_login/user_share_list.php";

    private final Context context;
    private final String account;
    private final String password;
    private final String devUid;

    public UserShareDevTask(Context context, String account, String password, String devUid) {
        this.context = context;
        this.account = account;
        this.password = password;
        this.devUid = devUid;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The list is cleared before the request, so a failed fetch leaves it empty rather than
        // holding the old users.
        ShareUserActivity.mDeviceInfos.clear();
        try {
            JSONObject json = new JSONObject();
            json.put("user_name", account);
            json.put("password", ApaiDes3Util.encrypt(password));
            json.put("dev_uid", devUid);
            JSONObject result = HttpUtils.postForResult(URL, json.toString());
            // optJSONArray gives null when users is missing or not an array; the loop's null check
            // then adds nobody.
            JSONArray users = result.optJSONArray("users");
            for (int i = 0; users != null && i < users.length(); i++) {
                UserInfo userInfo = new UserInfo();
                // A user missing id or user_name throws, ending the loop; users read before it
                // stay in the list.
                userInfo.setId(users.getJSONObject(i).getString("id"));
                userInfo.setUserName(users.getJSONObject(i).getString("user_name"));
                ShareUserActivity.mDeviceInfos.add(userInfo);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the broadcast is still sent and the screen still
            // refreshes.
            LogUtil.Log_e("UserShareDevTask: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        context.sendBroadcast(new Intent("com.android.apai.CHANGE_USER_SHARE_GET"));
    }
}
