/*
 * Turns app signals into tracking messages and hands each one to the post office for delivery.
 * Every message gets a freshly generated id, a priority and the current network type, and all but
 * the session-stop message are stamped with the current time. Custom events are the only ones
 * checked against size limits from the server configuration. A message that fails that check, or
 * whose input is empty, is dropped before it reaches the post office.
 */
package app.metrix.events

import app.metrix.log.MetrixLogger
import app.metrix.network.NetworkInfoHelper
import app.metrix.session.LastSessionHolder
import app.metrix.session.SessionIdProvider
import app.metrix.user.UserConfiguration
import app.metrix.utils.Callback
import app.metrix.utils.Delays
import app.metrix.utils.SessionIds
import ir.metrix.internal.ServerConfig as l_2
import ir.metrix.messaging.CustomEvent
import ir.metrix.messaging.SessionStopEvent
import ir.metrix.messaging.SystemEvent
import ir.metrix.session.SessionActivity

// Builds tracking events with their metadata and hands them to the post office.
internal class EventDispatcher(
    private val postOffice: PostOffice,
    private val sessionIdProvider: SessionIdProvider,
    private val serverConfig: l_2,
    private val userConfiguration: UserConfiguration,
    private val lastSessionHolder: LastSessionHolder,
    private val networkInfoHelper: NetworkInfoHelper
) {

    /**
     * Sends the push token as a WHENEVER-priority system event; a null or empty token sends
     * nothing.
     */
    internal fun sendFcmToken(token: String?) {
        if (token == null || token.isEmpty()) {
            return
        }

        postOffice.send(
            SystemEvent(
                id = SessionIds.generate(),
                timestamp = Delays.now(),
                priority = SendPriority.WHENEVER,
                messageName = SystemEventType.FCM_TOKEN,
                attributes = mapOf("token" to token),
                connectionType = networkInfoHelper.getInfo().networkType
            )
        )
    }

    /**
     * An empty query string is ignored without logging. Otherwise the raw string travels as the
     * token attribute, alongside the last session time in milliseconds written as a decimal
     * string.
     */
    internal fun sendDeeplinkReAttribution(queryString: String) {
        if (queryString.isNotEmpty()) {
            MetrixLogger.info("Attribution", "Deeplink received. Calling for reAttribution")
            postOffice.send(
                SystemEvent(
                    id = SessionIds.generate(),
                    timestamp = Delays.now(),
                    priority = SendPriority.WHENEVER,
                    messageName = SystemEventType.DEEPLINK_RE_ATTRIBUTION,
                    attributes = mapOf(
                        "metrix_token" to queryString,
                        "last_session" to lastSessionHolder.lastSession.toMillis().toString()
                    ),
                    connectionType = networkInfoHelper.getInfo().networkType
                )
            )
        }
    }

    /**
     * A null attribute map is treated as empty, which passes the per-entry checks in
     * isWithinLimits, though the log line still shows the original null.
     */
    fun sendCustomEvent(name: String, attributes: Map<String, String>?) {
        val validAttributes = attributes ?: mapOf()
        if (isWithinLimits(validAttributes)) {
            MetrixLogger.info(
                "Event",
                "New custom event received",
                "Slug" to name,
                "Attributes" to attributes
            )
            postOffice.send(
                CustomEvent(
                    id = SessionIds.generate(),
                    sessionId = sessionIdProvider.sessionId,
                    sessionNum = sessionIdProvider.sessionNumber,
                    timestamp = Delays.now(),
                    priority = SendPriority.WHENEVER,
                    name = name,
                    attributes = validAttributes,
                    metrics = mapOf(),
                    connectionType = networkInfoHelper.getInfo().networkType
                )
            )
        } else {
            // Events over the limits are only logged and never queued, so callers get no signal
            // beyond the warning.
            MetrixLogger.warn(
                "Event",
                "Event attributes exceed the limits. The event will be ignored",
                "EventName" to name
            )
            "Event attributes exceed the Metrix limits. The event will be ignored. Event slug: $name"
        }
    }

    /**
     * Uses the caller's stopTime instead of the current time, with IMMEDIATE priority. The flow
     * list and the total duration each come from one field of every SessionActivity, and an empty
     * flow gives a total of zero.
     */
    internal fun sendSessionStop(
        sessionFlow: List<SessionActivity>,
        stopTime: Callback
    ) {
        postOffice.send(
            SessionStopEvent(
                id = SessionIds.generate(),
                sessionId = sessionIdProvider.sessionId,
                sessionNum = sessionIdProvider.sessionNumber,
                timestamp = stopTime,
                priority = SendPriority.IMMEDIATE,
                sessionFlow = sessionFlow.map { it.a },
                sessionFlowTotalDuration = sessionFlow.map { it.d }.sum(),
                connectionType = networkInfoHelper.getInfo().networkType
            )
        )
    }

    /**
     * Checks the attribute count against h().d() and the UTF-8 byte length of every key and value
     * against h().e(). Every entry is measured before all{} combines the results. For example,
     * with a byte limit of 5 the key "città" fails, since its 5 characters take 6 bytes.
     */
    fun isWithinLimits(attributes: Map<String, String>): Boolean {
        return (
            attributes.size <= serverConfig.h().d() &&
                attributes.map {
                    it.key.toByteArray().size <= serverConfig.h().e() &&
                        (it.value?.toByteArray()?.size ?: 0) <= serverConfig.h().e()
                }.all { it }
            )
    }
}
