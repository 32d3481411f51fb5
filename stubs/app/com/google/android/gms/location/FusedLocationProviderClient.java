// Stand-in for Google Play services' FusedLocationProviderClient: there is no Play services here,
// so it answers from the device's LocationManager (GPS first, then network).
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;

    public FusedLocationProviderClient(Activity activity) {
        this((Context) activity);
    }

    public FusedLocationProviderClient(Context context) {
        // The device's location service is one for the whole app, so the application's is used.
        Context app = context.getApplicationContext();
        locationManager = (LocationManager) (app != null ? app : context).getSystemService(Context.LOCATION_SERVICE);
    }

    /** A completed task holding the last known location, or null when the device has none. */
    public Task<Location> getLastLocation() {
        if (locationManager == null) {
            return Tasks.forResult(null);
        }
        try {
            Location location = null;
            // The first provider with any fix wins, so an old GPS fix is taken over a newer
            // network one, unlike the fused provider.
            for (String provider : PROVIDERS) {
                location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    break;
                }
            }
            return Tasks.forResult(location);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** Forwards each location from the GPS and network providers to the callback, on the given looper. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (locationManager == null) {
            return Tasks.forResult(null);
        }
        // Each call registers one more listener that nothing keeps; there is no
        // removeLocationUpdates, unlike the library.
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    // Only the interval is used, with a minimum distance of 0; the library's
                    // request also carries priority and a fastest interval.
                    locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
                }
            }
            // This succeeds even when neither provider exists, and then no update ever comes.
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
