/*
 * Reads and writes single values in one private preferences file that every call looks up again
 * through the given context, so the class holds no state but the file name. Getters return def
 * when the key is absent. The put methods save with apply and return before the write reaches
 * disk, while remove saves with commit and reports whether it succeeded.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the SDK's preferences.
 */
public class SharedPreferencesControl {
    private static final String PREFS_NAME = "welnemex_sdk";

    /**
     * All methods share this one file, so the same key from two callers names the same value.
     */
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key, String def) {
        return prefs(ctx).getString(key, def);
    }

    public static void putString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        return prefs(ctx).getBoolean(key, def);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context ctx, String key, int def) {
        return prefs(ctx).getInt(key, def);
    }

    public static void putInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public static long getLong(Context ctx, String key, long def) {
        return prefs(ctx).getLong(key, def);
    }

    public static void putLong(Context ctx, String key, long value) {
        prefs(ctx).edit().putLong(key, value).apply();
    }

    /**
     * True when the removal was written.
     */
    public static boolean remove(Context ctx, String key) {
        return prefs(ctx).edit().remove(key).commit();
    }
}
