/*
 * Asks the system ConnectivityManager for the active network and returns true only when one exists
 * and reports itself connected; a missing service or no active network gives false.
 */
package com.selmerix.modul.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network right now (needs ACCESS_NETWORK_STATE).
 */
public class NetworkStateUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
