/*
 * Receives a ReferrerClient result: referrer data, or notice that none exists.
 */
package app.referrer3

import ir.metrix.referrer.ReferrerData

internal interface ReferrerListener {
    fun onReferrerUnavailable()
    fun onReferrerReceived(referrer: ReferrerData)
}
