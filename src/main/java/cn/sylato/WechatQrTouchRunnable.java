/*
 * Runnable that sends mWechatQrcodeUrl as a what-0 message, which QrCodeHandler treats as an
 * address to show.
 */
package cn.sylato;

class WechatQrTouchRunnable implements Runnable {
    final QrCodeWechatInfoActivity activity;

    WechatQrTouchRunnable(final QrCodeWechatInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.obtainMessage(0, activity.mWechatQrcodeUrl).sendToTarget();
    }
}
