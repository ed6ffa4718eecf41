package com.selmerix.tiptop.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small flags kept in one SharedPreferences file ("tiptop_sp"), such as "first_open".
 */
public class SpUtils {

    private static final String SP_NAME = "tiptop_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or false if the key was never written.
     */
    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
