// Stand-in for Google Play services' LocationRequest: how often updates are wanted (one hour here).
package com.google.android.gms.location;

public class LocationRequest {
    /**
     * The interval is fixed: there is no setInterval, unlike the library's request.
     */
    private final long intervalMillis = 60L * 60L * 1000L;

    public long getInterval() {
        return intervalMillis;
    }
}
