/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), written for this project
 * (an app on the support library 28). Not the SDK's code: it reports the position given by the
 * system property "tiptop.location" = "latitude,longitude" (for example "28.68,115.89").
 */
package com.tencent.map.geolocation;

/** One position fix. */
public interface TencentLocation {

    double getLatitude();

    double getLongitude();
}
