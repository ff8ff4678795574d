/*
 * Stores and reads the account and password in one private preferences file; the QR screen test
 * stores an account this way before building its screen.
 */
package cn.sylato.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account and password of the user, kept in SharedPreferences.
 */
public class Preferences {
    private static final String NAME = "user";
    private static final String USER_ACCOUNT = "user_account";
    private static final String USER_PASSWORD = "user_password";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getUserAccount(Context context) {
        // Returns an empty string, not null, when nothing has been stored yet.
        return get(context).getString(USER_ACCOUNT, "");
    }

    /**
     * apply writes to disk in the background, but a following read in the same process already
     * sees the new value.
     */
    public static void setUserAccount(Context context, String account) {
        get(context).edit().putString(USER_ACCOUNT, account).apply();
    }

    public static String getUserPassword(Context context) {
        return get(context).getString(USER_PASSWORD, "");
    }

    public static void setUserPassword(Context context, String password) {
        get(context).edit().putString(USER_PASSWORD, password).apply();
    }
}
