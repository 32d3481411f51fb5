// Stand-in for android-maps-utils' ClusterManager (the served one runs only on Google's own map).
// Grouping is trivial: all items form one group, and the renderer decides how to draw it.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    /** Items are drawn on the next cluster(), setRenderer() or camera idle. */
    public void addItem(T item) {
        items.add(item);
    }

    /** Takes the old renderer's markers off the map and draws every item added so far. */
    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer.clear();
        this.renderer = renderer;
        cluster();
    }

    /**
     * Renders at once on the calling thread, while android-maps-utils clusters on a background
     * task.
     */
    public void cluster() {
        Set<Cluster<T>> groups = items.isEmpty()
                ? Collections.<Cluster<T>>emptySet()
                : Collections.<Cluster<T>>singleton(new ItemGroup<>(items));
        renderer.render(groups);
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }
}
