/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), written for this project
 * (an app on the support library 28). Not the SDK's code: it reports the position given by the
 * system property "tiptop.location" = "latitude,longitude" (for example "28.68,115.89").
 */
package com.tencent.map.geolocation;

/** What to ask for: the detail level and how often to report. */
public class TencentLocationRequest {

    private long mInterval = 10000;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /**
     * Detail level; 0 is latitude and longitude only. Every fix of this stand-in carries exactly
     * those, so the level does not change what is reported.
     */
    public TencentLocationRequest setRequestLevel(int requestLevel) {
        return this;
    }

    /** Milliseconds between reports; 0 or less reports once. */
    public TencentLocationRequest setInterval(long interval) {
        mInterval = interval;
        return this;
    }

    long getInterval() {
        return mInterval;
    }
}
