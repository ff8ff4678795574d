package cn.sylato.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ChangePasswordReceiver extends BroadcastReceiver {

    final ChangePasswordNewActivity activity;

    ChangePasswordReceiver(final ChangePasswordNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
    }
}
