/*
 * Adds nothing to ScreenshotScanListener: a finished scan likewise queues the snapshot-saved
 * toast.
 */
package cn.sylato;

class PhotoScanListener extends ScreenshotScanListener {

    PhotoScanListener(final QrCodeWechatInfoActivity activity) {
        super(activity);
    }
}
