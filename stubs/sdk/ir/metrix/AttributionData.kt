// Stand-in for ir.metrix.AttributionData (the Metrix SDK's attribution result; not served by any registry).
package ir.metrix

import app.attribution.AttributionStatus

class AttributionData(val attributionStatus: AttributionStatus = AttributionStatus.UNKNOWN)
