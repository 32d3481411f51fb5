// Stand-in for Google Maps' BitmapDescriptorFactory: wraps a bitmap for use as a marker icon.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Works without map initialisation here, unlike Google Maps.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) {
            throw new IllegalArgumentException("image is null");
        }
        return new BitmapDescriptor(image);
    }
}
