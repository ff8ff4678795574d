/*
 * Lists the users a device is shared with and starts a background task that fetches them from the
 * server with the stored account, password and the "dev_uid" extra. The list starts with one
 * placeholder entry whose name is empty, so a blank row shows until data arrives. A broadcast
 * receiver bound to this activity is registered for two share-related actions from onCreate until
 * onDestroy. The adapter reads mUserInfoList directly, so changes to that list appear on the next
 * refresh.
 */
package cn.sylato;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.model.bean.UserInfo;
import cn.apai.SmartCat.R;
import cn.sylato.base.BaseActivity;
import cn.sylato.tasks.UserShareDevTask;
import cn.sylato.util.Preferences;
import cn.sylato.util.ULog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

//分享列表界面
public class ShareUserActivity extends BaseActivity {
    Context mContext;
    List<UserInfo> mUserInfoList;
    /**
     * Static, so it is shared across instances; each onCreate replaces it with a new empty
     * copy-on-write list before the fetch task starts.
     */
    public static List<UserInfo> mDeviceInfos;

    UserInfoAdapter mUserInfoAdapter;
    private static final String TAG = "ShareUserActivity";

    String userAccount;
    String password;
    String mDevUID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_user);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must supply "dev_uid"; it is read before the task that needs it is
        // created.
        mDevUID = bundle.getString("dev_uid");
        // initData must run first because it sets mContext, which the Preferences reads below use.
        initData();
        initViews();
        registerReceivers();
        userAccount = Preferences.getUserAccount(mContext);
        password = Preferences.getUserPassword(mContext);
        mDeviceInfos = new CopyOnWriteArrayList<>();
        new UserShareDevTask( mContext, userAccount, password, mDevUID).execute();

    }

    /**
     * Created when the field is initialized, before onCreate, so registerReceivers always has an
     * instance to register.
     */
    private BroadcastReceiver mBroadcastReceiver = new ShareUserReceiver(this);

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown; it pairs with the single registration in
        // onCreate.
        unregisterReceivers();
        super.onDestroy();
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.apai.CHANGE_USER_SHARE_GET");
        intentFilter.addAction("com.android.apai.CHANGE_USER_DEL_SHARE");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The placeholder has id "111" and an empty name, so the list is never empty after creation.
     */
    private void initData(){
        mContext = this;
        mUserInfoList = new CopyOnWriteArrayList<>();
        UserInfo userInfo = new UserInfo();
        userInfo.setId("111");
        userInfo.setUserName("");
        mUserInfoList.add(userInfo);
    }

    private void initViews(){

        ImageView backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new BackClickListener(this));
        ListView listView = findViewById(R.id.user_listView);
        mUserInfoAdapter = new UserInfoAdapter(this);
        listView.setAdapter(mUserInfoAdapter);
        listView.setOnItemClickListener(new UserItemClickListener(this));

    }

    class UserInfoAdapter extends BaseAdapter{
        LayoutInflater inflater;
        public UserInfoAdapter(Context context){
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // An empty list still reports one row, so the view draws a blank entry instead of an
            // empty list.
            return mUserInfoList.isEmpty() ? 1 : mUserInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The empty-list row is inflated fresh each time without a holder, because getItem
            // cannot be called on an empty list.
            if(mUserInfoList.isEmpty()){
                convertView = inflater.inflate(R.layout.listview_item_user, null);
                TextView userName = convertView.findViewById(R.id.tv_user_name);
                userName.setText("");
            }
            else{
                ViewHolder viewHolder;
                // Recycled rows reuse the holder stored in the tag to skip repeated findViewById
                // lookups.
                if(convertView == null){
                    convertView = inflater.inflate(R.layout.listview_item_user, null);
                    viewHolder = new ViewHolder();
                    viewHolder.nameView = convertView.findViewById(R.id.tv_user_name);
                    convertView.setTag(viewHolder);
                }else{
                    viewHolder = (ViewHolder)convertView.getTag();
                }
                ULog.d(TAG,"position:"+position);
                viewHolder.nameView.setText(mUserInfoList.get(position).getUserName());

            }

            return convertView;
        }
    }



    private class ViewHolder{
        TextView  nameView;
    }
}
