/*
 * Supplies the system attributes stamp data. provideData takes the MetrixComponents returned by
 * e_2.a.a, stores it in metrixInstance, and returns the tracker token and store name from its
 * attribution settings, mapping empty strings to null.
 */
package stamp

import ir.metrix.internal.MetrixException
import ir.metrix.internal.e_2
import app.attribution.MetrixComponents

/**
 * An object used to provide SystemAttributes stamp data to its corresponding Stamp.
 */
internal object SystemAttributesStampProvider : StampProvider() {
    override val stampType = StampType.SYSTEM_ATTRIBUTES_STAMP
    /**
     * Declared lateinit, so reading it before a successful provideData throws
     * UninitializedPropertyAccessException.
     */
    lateinit var metrixInstance: MetrixComponents

    override fun provideData(): Map<String, Any?> {
        val metrix = e_2.a.a(MetrixComponents::class.java)
                ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        metrixInstance = metrix

        val settings = metrix.attributionSettings()
        return mapOf(
            "trackerToken" to settings.trackerToken.let { if (it.isEmpty()) null else it },
            "store" to settings.storeName.let { if (it.isEmpty()) null else it }
        )
    }
}
