package cluster

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

/**
 * Draws the deals' markers and clusters; each deal marker carries its list index as its tag.
 */
class DealClusterRenderer(
    context: Context?,
    map: GoogleMap?,
    clusterManager: ClusterManager<DealClusterItem>
) : DefaultClusterRenderer<DealClusterItem>(context, map, clusterManager) {

    override fun onClusterItemRendered(clusterItem: DealClusterItem, marker: Marker) {
        super.onClusterItemRendered(clusterItem, marker)
        marker.tag = clusterItem.index
    }
}
