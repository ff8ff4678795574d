/*
 * Main-thread handler for QrCodeWechatInfoActivity: STS_SNAPSHOT_SAVED shows the saved toast, and
 * every other message is passed on as a QR address to show.
 */
package cn.sylato;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.apai.SmartCat.R;
import cn.sylato.util.ToastUtil;

class QrCodeHandler extends Handler {
    final QrCodeWechatInfoActivity activity;

    QrCodeHandler(final QrCodeWechatInfoActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == QrCodeWechatInfoActivity.STS_SNAPSHOT_SAVED) {
            ToastUtil.show(activity, activity.getString(R.string.snapshot_saved));
        } else {
            // Any other what, such as the 0 that WechatQrTouchRunnable sends, must carry a String
            // in obj, or the cast throws.
            activity.Show_Wechat_QR((String)msg.obj);
        }
    }
}
