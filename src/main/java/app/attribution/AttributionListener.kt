/*
 * Callback contract that receives attribution data whenever it changes.
 */
package app.attribution

import ir.metrix.AttributionData

interface AttributionListener {
    fun onAttributionChanged(attributionData: AttributionData)
}
