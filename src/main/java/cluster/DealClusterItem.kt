package cluster

import com.DalvaDex.Obranor.models.JDeal
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * A deal's place on the map; index is the deal's position in the map's list of deals.
 */
class DealClusterItem(
    val latitude: Double,
    val longitude: Double,
    val deal: JDeal,
    val index: Int
) : ClusterItem {
    override fun getPosition(): LatLng = LatLng(latitude, longitude)

    override fun getTitle(): String? = deal.deal.dealShortName

    override fun getSnippet(): String? = deal.company?.name

    override fun getZIndex(): Float? = null
}
