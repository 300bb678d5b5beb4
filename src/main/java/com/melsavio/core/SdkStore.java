/*
 * Reads and writes strings in one private SharedPreferences file for the SDK. putString uses
 * apply, so the value is in memory at once and reaches disk in the background.
 */
package com.melsavio.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SdkStore {
    private static final String PREFS_NAME = "melsavio_sdk";

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
