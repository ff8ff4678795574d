/*
 * Stand-in for the JPush SMS verification SDK, which is not served by any package registry.
 * Written from this app's calls only: "sending" a code makes a random six-digit code for the
 * phone, delivers it by logging it (tag SMSSDK) and keeps it; "checking" compares a code with
 * the one last sent to that phone. Both answer on a background thread, like a network SDK.
 */
package cn.jpush.sms;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SMSSDK {

    public interface SendCodeListener {
        void onCodeSent(String phone);

        void onCodeSendFailed(String phone, String reason);
    }

    public interface CheckCodeListener {
        void onCodeChecked(String phone);

        void onCodeCheckFailed(String phone, String reason);
    }

    private static final String TAG = "SMSSDK";
    private static final SMSSDK INSTANCE = new SMSSDK();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();

    public static SMSSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs here; the real SDK's initSdk sets the SDK up for the app, which this stub's other
     * calls do not need.
     */
    public void initSdk(Context context) {
        Log.d(TAG, "initSdk " + context.getPackageName());
    }

    public void getSmsCodeAsyn(final String phone, final String templateId,
        final SendCodeListener listener) {
        new Thread(() -> {
            String code = String.format("%06d", random.nextInt(1000000));
            sentCodes.put(phone, code);
            Log.i(TAG, "SMS to " + phone + " (template " + templateId + "): " + code);
            listener.onCodeSent(phone);
        }).start();
    }

    public void checkSmsCodeAsyn(final String phone, final String code,
        final CheckCodeListener listener) {
        new Thread(() -> {
            if (code.equals(sentCodes.get(phone))) {
                listener.onCodeChecked(phone);
            } else {
                listener.onCodeCheckFailed(phone, "wrong code");
            }
        }).start();
    }
}
