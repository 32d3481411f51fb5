// Stand-in for android-maps-utils' DefaultClusterRenderer: draws each group either as one marker
// titled with its count, or as one marker per item, and keeps items' markers between renders.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {
    private final GoogleMap map;
    private final Map<T, Marker> itemMarkers = new IdentityHashMap<>();
    private final List<Marker> clusterMarkers = new ArrayList<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        // The context and cluster manager are unused here, while android-maps-utils uses them for
        // icons and clicks.
        this.map = map;
    }

    /** Lets a subclass change an item's marker (its icon, for one) before it is added. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** By default a group of more than one item is drawn as a single marker. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        // Two items already form a cluster here, while android-maps-utils' default needs a bigger
        // group.
        return cluster.getSize() > 1;
    }

    @Override
    public void render(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : clusterMarkers) {
            marker.remove();
        }
        clusterMarkers.clear();
        Set<T> shown = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                // The count is the title here, while android-maps-utils draws it into the cluster
                // icon instead.
                clusterMarkers.add(map.addMarker(new MarkerOptions()
                        .position(cluster.getPosition())
                        .title(String.valueOf(cluster.getSize()))));
                continue;
            }
            for (T item : cluster.getItems()) {
                shown.add(item);
                if (!itemMarkers.containsKey(item)) {
                    MarkerOptions options = new MarkerOptions()
                            .position(item.getPosition())
                            .title(item.getTitle());
                    onBeforeClusterItemRendered(item, options);
                    itemMarkers.put(item, map.addMarker(options));
                }
            }
        }
        Iterator<Map.Entry<T, Marker>> entries = itemMarkers.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<T, Marker> entry = entries.next();
            if (!shown.contains(entry.getKey())) {
                entry.getValue().remove();
                entries.remove();
            }
        }
    }

    @Override
    public void clear() {
        for (Marker marker : clusterMarkers) {
            marker.remove();
        }
        clusterMarkers.clear();
        for (Marker marker : itemMarkers.values()) {
            marker.remove();
        }
        itemMarkers.clear();
    }
}
