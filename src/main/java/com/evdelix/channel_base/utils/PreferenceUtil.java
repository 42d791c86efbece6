/*
 * Stores and reads ints in one private SharedPreferences file opened from the given context on
 * each call. getInt returns 0 for a key never written.
 */
package com.evdelix.channel_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The union SDK's values, kept in one SharedPreferences file.
 */
public class PreferenceUtil {
    private static final String FILE = "union_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background but updates the in-memory copy at once, so a
        // getInt right after sees the value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }
}
