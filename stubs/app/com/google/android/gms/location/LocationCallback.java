// Stand-in for Google Play services' LocationCallback: receives location updates; does nothing by default.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
