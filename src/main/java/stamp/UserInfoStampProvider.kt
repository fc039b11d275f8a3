/*
 * Supplies the user info stamp data. provideData takes the MetrixComponents returned by e_2.a.a,
 * keeps it in metrixInstance, and returns a map whose only key, userId, is null when the id is
 * empty.
 */
package stamp

import ir.metrix.internal.MetrixException
import ir.metrix.internal.e_2
import app.attribution.MetrixComponents

/**
 * An object used to provide UserInfo stamp data to its corresponding Stamp.
 */
internal object UserInfoStampProvider : StampProvider() {
    override val stampType = StampType.USER_INFO_STAMP
    lateinit var metrixInstance: MetrixComponents

    override fun provideData(): Map<String, Any?> {
        val metrix = e_2.a.a(MetrixComponents::class.java)
                ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        metrixInstance = metrix
        return mapOf("userId" to metrix.userInfo().userId().let { if (it.isEmpty()) null else it })
    }
}
