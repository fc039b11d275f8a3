package app.metrix.events

/** The kind of an event; events are stored and read back by it. */
enum class EventType {
    CUSTOM,
    SESSION_STOP,
    METRIX_MESSAGE,
}
