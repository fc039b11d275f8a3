// Stand-in for com.google.android.gms.analytics.ecommerce.ProductAction (missing from the served play-services-analytics AAR).
package com.google.android.gms.analytics.ecommerce

/**
 * The action name plus its fields; toString joins them into one string.
 */
class ProductAction(private val action: String) {
    private val fields = linkedMapOf<String, Any>()

    fun setTransactionId(value: String) = apply { fields["ti"] = value }
    fun setTransactionRevenue(value: Double) = apply { fields["tr"] = value }
    override fun toString() = "$action$fields"

    companion object {
        const val ACTION_ADD = "add"
        const val ACTION_PURCHASE = "purchase"
        const val ACTION_REMOVE = "remove"
    }
}
