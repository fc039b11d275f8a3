/*
 * Event kinds the SDK sends itself: an FCM token and a deeplink re-attribution.
 */
package app.metrix.events

enum class SystemEventType {
    FCM_TOKEN,
    DEEPLINK_RE_ATTRIBUTION,
}
