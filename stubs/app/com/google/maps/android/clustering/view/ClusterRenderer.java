// Stand-in for android-maps-utils' ClusterRenderer: draws the cluster manager's groups on the map.
package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    /** Brings the map's markers in line with these groups. */
    void render(Set<? extends Cluster<T>> clusters);

    /** Takes every marker this renderer added off the map. */
    void clear();
}
