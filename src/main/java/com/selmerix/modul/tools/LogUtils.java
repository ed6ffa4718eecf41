package com.selmerix.modul.tools;

import android.util.Log;

/**
 * Error-level logging. A null message (for example an exception without one) is logged as "null"
 * instead of making Log throw.
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
