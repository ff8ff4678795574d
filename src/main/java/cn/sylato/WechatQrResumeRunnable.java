/*
 * Same as WechatQrTouchRunnable: running it asks the handler to show mWechatQrcodeUrl again.
 */
package cn.sylato;

class WechatQrResumeRunnable extends WechatQrTouchRunnable {

    WechatQrResumeRunnable(final QrCodeWechatInfoActivity activity) {
        super(activity);
    }
}
