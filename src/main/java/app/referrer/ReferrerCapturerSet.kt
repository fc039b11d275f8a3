package app.referrer

/**
 * Groups the three store capturers so that one call starts capture on each, in a fixed order:
 * Google Play, then Huawei, then Cafe Bazaar.
 */
internal class ReferrerCapturerSet(
        val googlePlayReferrerCapturer: GooglePlayReferrer,
        val huaweiReferrerCapturer: HuaweiReferrer,
        val cafeBazaarReferrerCapturer: CafeBazaarReferrer
) {

    /**
     * Captures the referrers of all supported stores
     */
    fun captureAll() {
        googlePlayReferrerCapturer.capture()
        huaweiReferrerCapturer.capture()
        cafeBazaarReferrerCapturer.capture()
    }

}
