/*
 * Wraps the private preferences file named by PREF_NAME. The key constants are public, so code
 * that saves the session, like the test's logIn, writes the same keys that these getters read. The
 * user id and session token come back null when they were never saved, while getHost falls back to
 * a fixed default host.
 */
package com.lorvetro.drivers.utills;

import android.content.Context;
import android.content.SharedPreferences;

/** The session saved at login, and the back-end's host. */
public class PreferenceHelper {
    public static final String PREF_NAME = "drivers";
    public static final String USER_ID = "user_id";
    public static final String SESSION_TOKEN = "session_token";
    public static final String HOST = "host";
    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getSessionToken() {
        return preferences.getString(SESSION_TOKEN, null);
    }

    public String getUserId() {
        return preferences.getString(USER_ID, null);
    }

    public String getHost() {
        return preferences.getString(HOST, "203.0.113.10");
    }
}
