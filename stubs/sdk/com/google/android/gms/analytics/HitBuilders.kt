// Stand-in for com.google.android.gms.analytics.HitBuilders (missing from the served play-services-analytics AAR):
// builders that collect a hit's parameters into the map Tracker.send takes.
package com.google.android.gms.analytics

import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.ecommerce.ProductAction

/**
 * Collects a hit's parameters into an ordered map; each product and the product action go in as
 * one string, unlike Google's separate keys per field.
 */
class HitBuilders {
    open class HitBuilder<T : HitBuilder<T>>(type: String) {
        private val params = linkedMapOf("&t" to type)
        private var products = 0

        @Suppress("UNCHECKED_CAST")
        fun set(paramName: String, paramValue: String?): T {
            if (paramValue == null) params.remove(paramName) else params[paramName] = paramValue
            return this as T
        }

        fun addProduct(product: Product): T = set("&pr${++products}", product.toString())
        fun setProductAction(action: ProductAction): T = set("&pa", action.toString())
        fun build(): Map<String, String> = LinkedHashMap(params)
    }

    class EventBuilder : HitBuilder<EventBuilder>("event") {
        fun setAction(action: String): EventBuilder = set("&ea", action)
    }

    class ScreenViewBuilder : HitBuilder<ScreenViewBuilder>("screenview")
}
