/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), written for this project
 * (an app on the support library 28). Not the SDK's code: it reports the position given by the
 * system property "tiptop.location" = "latitude,longitude" (for example "28.68,115.89").
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the position set in the system property "tiptop.location" ("latitude,longitude") to each
 * registered listener on the main thread: first right after the request, then once per interval
 * until removeUpdates. The property is read at each report. Without it (or with a value that is not
 * two numbers) the report is error 1 with its reason and no location.
 */
public class TencentLocationManager {

    /** The setting that stands in for the device's position. */
    static final String LOCATION_PROPERTY = "tiptop.location";

    private static TencentLocationManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> mUpdates = new HashMap<>();

    private TencentLocationManager() {
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TencentLocationManager();
        }
        return sInstance;
    }

    /** Starts reporting to the listener (replacing its earlier request). Returns 0: accepted. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        final long interval = request.getInterval();
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (interval > 0) {
                    mHandler.postDelayed(this, interval);
                } else {
                    mUpdates.remove(listener);
                }
                report(listener);
            }
        };
        mUpdates.put(listener, report);
        mHandler.post(report);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable report = mUpdates.remove(listener);
        if (report != null) {
            mHandler.removeCallbacks(report);
        }
    }

    private static void report(TencentLocationListener listener) {
        String setting = System.getProperty(LOCATION_PROPERTY);
        if (setting == null || setting.trim().isEmpty()) {
            listener.onLocationChanged(null, 1, "no location setting");
            return;
        }
        String[] parts = setting.split(",");
        final double latitude;
        final double longitude;
        try {
            if (parts.length != 2) {
                throw new NumberFormatException(setting);
            }
            latitude = Double.parseDouble(parts[0].trim());
            longitude = Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException e) {
            listener.onLocationChanged(null, 1, "bad location setting: " + setting);
            return;
        }
        listener.onLocationChanged(new TencentLocation() {
            @Override
            public double getLatitude() {
                return latitude;
            }

            @Override
            public double getLongitude() {
                return longitude;
            }
        }, 0, "");
    }
}
