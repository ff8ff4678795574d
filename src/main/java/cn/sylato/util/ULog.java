/*
 * Passes debug messages straight to the platform log under the caller's tag.
 */
package cn.sylato.util;

import android.util.Log;

public class ULog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
