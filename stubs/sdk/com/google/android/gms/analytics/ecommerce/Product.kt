// Stand-in for com.google.android.gms.analytics.ecommerce.Product (missing from the served play-services-analytics AAR).
package com.google.android.gms.analytics.ecommerce

/**
 * Collects a product's fields under short keys; its text is that map's text.
 */
class Product {
    private val fields = linkedMapOf<String, Any>()

    fun setName(value: String) = apply { fields["nm"] = value }
    fun setId(value: String) = apply { fields["id"] = value }
    fun setPrice(value: Double) = apply { fields["pr"] = value }
    fun setCategory(value: String) = apply { fields["ca"] = value }
    fun setQuantity(value: Int) = apply { fields["qt"] = value }
    override fun toString() = fields.toString()
}
