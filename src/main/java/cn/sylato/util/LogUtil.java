/*
 * Writes error-level log lines under one fixed tag, so callers pass only the message.
 */
package cn.sylato.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "SmartCat";

    public static void Log_e(String msg) {
        Log.e(TAG, msg);
    }
}
