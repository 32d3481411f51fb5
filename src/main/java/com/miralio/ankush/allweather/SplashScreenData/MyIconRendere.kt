/*
 * Draws every MyItem of a ClusterManager as its own marker using the item's getIcon(). Since
 * shouldRenderAsCluster always returns false, nearby items are never merged into a cluster bubble.
 */
package com.miralio.ankush.allweather.SplashScreenData

import android.content.Context

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

class MyIconRendere(private val context: Context, map: GoogleMap, clusterManager: ClusterManager<MyItem>) : DefaultClusterRenderer<MyItem>(context, map, clusterManager) {


    override fun onBeforeClusterItemRendered(item: MyItem?, markerOptions: MarkerOptions?) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        // Both arguments are asserted non-null, so a null item or null options throws here.
        markerOptions!!.icon(item!!.getIcon())
    }

    override fun shouldRenderAsCluster(cluster: Cluster<MyItem>?): Boolean {
        super.shouldRenderAsCluster(cluster)
        return false
    }
}
