// Part of the stand-in for android-maps-utils' clustering: a fixed group of items, placed at
// the mean of their positions.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Items whose position is null are left out of the mean, and a group with no positioned items sits
 * at (0, 0).
 */
final class ItemGroup<T extends ClusterItem> implements Cluster<T> {
    private final List<T> items;

    ItemGroup(Collection<T> items) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    @Override
    public LatLng getPosition() {
        double latitude = 0;
        double longitude = 0;
        int counted = 0;
        for (T item : items) {
            LatLng position = item.getPosition();
            if (position != null) {
                latitude += position.latitude;
                longitude += position.longitude;
                counted++;
            }
        }
        return counted == 0 ? new LatLng(0, 0) : new LatLng(latitude / counted, longitude / counted);
    }

    @Override
    public Collection<T> getItems() {
        return items;
    }

    @Override
    public int getSize() {
        return items.size();
    }
}
