package identifier

/** The device's open advertising id and whether ad tracking is limited; null where it could not be read. */
data class OpenIdInfo(val oaid: String?, val isTrackingLimited: Boolean?)
