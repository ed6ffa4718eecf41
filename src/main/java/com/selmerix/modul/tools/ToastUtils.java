package com.selmerix.modul.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts. Call on the main thread.
 */
public class ToastUtils {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
