// Stand-in for Google Maps' CameraUpdateFactory: makes camera updates for the plain stand-in map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Only newCameraPosition is here; the library's factory has more, such as newLatLngZoom.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new IllegalArgumentException("cameraPosition is null");
        }
        return new CameraUpdate(cameraPosition);
    }
}
