/*
 * Media-scanner callback that asks the activity's handler to show the saved toast once a stored
 * snapshot has been scanned.
 */
package cn.sylato;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ScreenshotScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final QrCodeWechatInfoActivity activity;

    ScreenshotScanListener(final QrCodeWechatInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The scan callback may arrive off the main thread, so the toast is left to the handler.
        activity.handler.sendEmptyMessage(QrCodeWechatInfoActivity.STS_SNAPSHOT_SAVED);
    }
}
