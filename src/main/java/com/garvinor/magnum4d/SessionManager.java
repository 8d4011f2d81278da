/*
 * Wraps the app's private SharedPreferences file named by ApiConfig.PREF_NAME. It holds the login
 * flag, user id, phone, name, balance, profile picture and last notification id. Every instance
 * opens the same file, so a value written through one instance is read back through a fresh one.
 * Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.garvinor.magnum4d;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's session in SharedPreferences. Absent strings read as "".
 */
public class SessionManager {
    private static final String KEY_FULL_NAME = "full_name";
    private static final String KEY_BALANCE = "balance";
    private static final String KEY_LAST_NOTIFICATION_ID = "last_notification_id";
    private static final String KEY_PROFILE_PICTURE = "profile_picture";

    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences(ApiConfig.PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * All five values go into one edit, so they are saved together. The flag is stored exactly as
     * passed.
     */
    public void setLogin(boolean isLoggedIn, String userId, String phone, String fullName, String balance) {
        prefs.edit()
                .putBoolean(ApiConfig.KEY_IS_LOGGED_IN, isLoggedIn)
                .putString(ApiConfig.KEY_USER_ID, userId)
                .putString(ApiConfig.KEY_PHONE, phone)
                .putString(KEY_FULL_NAME, fullName)
                .putString(KEY_BALANCE, balance)
                .apply();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(ApiConfig.KEY_IS_LOGGED_IN, false);
    }

    public String getUserId() { return get(ApiConfig.KEY_USER_ID); }
    public String getPhone() { return get(ApiConfig.KEY_PHONE); }
    public String getFullName() { return get(KEY_FULL_NAME); }
    public String getBalance() { return get(KEY_BALANCE); }
    public String getProfilePicture() { return get(KEY_PROFILE_PICTURE); }

    public void setProfilePicture(String base64) {
        prefs.edit().putString(KEY_PROFILE_PICTURE, base64).apply();
    }

    /**
     * Returns 0 when no id has been stored yet.
     */
    public int getLastNotificationId() {
        return prefs.getInt(KEY_LAST_NOTIFICATION_ID, 0);
    }

    public void setLastNotificationId(int id) {
        prefs.edit().putInt(KEY_LAST_NOTIFICATION_ID, id).apply();
    }

    public void logout() {
        // clear removes every key, including the profile picture and last notification id.
        // Afterwards isLoggedIn reads false and every string getter reads "".
        prefs.edit().clear().apply();
    }

    private String get(String key) {
        // The null check lets callers rely on a non-null result.
        String value = prefs.getString(key, "");
        return value != null ? value : "";
    }
}
