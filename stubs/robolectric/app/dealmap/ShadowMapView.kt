package app.dealmap

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.VisibleRegion
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup
import java.lang.reflect.Modifier
import java.lang.reflect.Proxy

/**
 * Stand-in for Google's map view (play-services-maps' MapView) under Robolectric, used by the tests and the start command.
 * Google's map needs Play services on a device, which Robolectric lacks: here the map view hands the screen a map
 * whose delegate keeps the markers it is given (no map is drawn).
 */
@Implements(MapView::class)
class ShadowMapView : ShadowViewGroup() {
    @Implementation
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(GoogleMap(fake(IGoogleMapDelegate::class.java) as IGoogleMapDelegate))

    companion object {
        val markers = ArrayList<MarkerOptions>()
        private val zero = mapOf(java.lang.Float.TYPE to 0f, Integer.TYPE to 0, java.lang.Long.TYPE to 0L, java.lang.Double.TYPE to 0.0, java.lang.Boolean.TYPE to false)
        private val world = LatLngBounds(LatLng(-80.0, -179.0), LatLng(80.0, 179.0))

        private fun fake(type: Class<*>): Any = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, m, args ->
            when {
                m.name == "addMarker" -> fake(m.returnType).also { markers += args[0] as MarkerOptions }
                m.name == "clear" -> markers.clear()
                m.name == "equals" -> self === args[0]
                m.name == "hashCode" -> System.identityHashCode(self)
                m.returnType == CameraPosition::class.java -> CameraPosition(world.center, 11f, 0f, 0f)
                m.returnType == VisibleRegion::class.java -> VisibleRegion(world.southwest, world.southwest, world.northeast, world.northeast, world)
                m.returnType.isInterface -> fake(m.returnType)
                else -> zero[m.returnType]
            }
        }

        init { // the factories' delegates, which MapsInitializer sets on a device
            for (c in listOf(CameraUpdateFactory::class.java, BitmapDescriptorFactory::class.java))
                c.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.type.isInterface }.forEach { it.isAccessible = true; it.set(null, fake(it.type)) }
        }
    }
}
