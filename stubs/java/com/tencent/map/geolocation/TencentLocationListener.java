/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), written for this project
 * (an app on the support library 28). Not the SDK's code: it reports the position given by the
 * system property "tiptop.location" = "latitude,longitude" (for example "28.68,115.89").
 */
package com.tencent.map.geolocation;

/** Receives the fixes asked for with TencentLocationManager.requestLocationUpdates. */
public interface TencentLocationListener {

    /**
     * A fix, or a failure: error 0 with a location, otherwise an error code (1: no position to
     * report) with a reason and no location.
     */
    void onLocationChanged(TencentLocation location, int error, String reason);

    /** A change in a location source's state (name, status, description). */
    void onStatusUpdate(String name, int status, String desc);
}
