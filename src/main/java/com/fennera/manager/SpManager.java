/*
 * Static getters and setters over one private SharedPreferences file that every caller reaches by
 * the same name. Setters use apply(), so writes go to disk later, but a read right after already
 * sees them.
 */
package com.fennera.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's preferences. Unset values read "", true, 0, and a negative dim amount.
 */
public class SpManager {
    private static final String PREF_NAME = "fennera_sdk";

    private static SharedPreferences get(Context context) {
        // MODE_PRIVATE: only this app can read the file.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // An unset boolean reads true, so a flag counts as on until something stores false.
        return get(context).getBoolean(key, true);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        // An unset long reads 0, the same as a stored zero.
        return get(context).getLong(key, 0L);
    }

    public static void setLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    /**
     * The stored dim amount of the dialogs; negative when unset.
     */
    public static float getFloat(Context context) {
        return get(context).getFloat("Key.DIM_AMOUNT", -1F);
    }
}
