// Stand-in for Google Maps' Marker: a marker on the plain stand-in map, shown by one clickable view.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final View view;

    /** Made by GoogleMap.addMarker, with the view that shows this marker. */
    public Marker(LatLng position, String title, View view) {
        this.position = position;
        this.title = title;
        this.view = view;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Fixed at creation, as this stub has no setPosition, unlike Google Maps.
     */
    public LatLng getPosition() {
        return position;
    }

    /** The info window shows as the marker's view being selected. */
    public void showInfoWindow() {
        view.setSelected(true);
    }

    /** Takes the marker's view off the map. */
    public void remove() {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
