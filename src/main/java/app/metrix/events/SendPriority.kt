package app.metrix.events

/** How soon an event is sent, lowest first: WHENEVER waits for a batch, IMMEDIATE goes at once. */
enum class SendPriority {
    WHENEVER,
    IMMEDIATE,
}
