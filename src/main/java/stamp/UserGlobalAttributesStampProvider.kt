/*
 * Supplies the user global attributes stamp data. provideData takes the MetrixComponents returned
 * by e_2.a.a, keeps it in metrixInstance, and returns the attribution settings'
 * userGlobalAttributes map unchanged.
 */
package stamp

import ir.metrix.internal.MetrixException
import ir.metrix.internal.e_2
import app.attribution.MetrixComponents

/**
 * An object used to provide UserGlobalAttributes stamp data to its corresponding Stamp.
 */
internal object UserGlobalAttributesStampProvider : StampProvider() {
    override val stampType = StampType.USER_GLOBAL_ATTRIBUTES_STAMP
    lateinit var metrixInstance: MetrixComponents

    override fun provideData(): Map<String, Any?> {
        // A null result throws MetrixException before metrixInstance is assigned, so it is left as
        // it was.
        val metrix = e_2.a.a(MetrixComponents::class.java)
                ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        metrixInstance = metrix

        return metrix.attributionSettings().userGlobalAttributes
    }
}
