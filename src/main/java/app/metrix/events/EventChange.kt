package app.metrix.events

/** A change to the stored events, applied in the order published. */
sealed class EventChange {
    class Save(val event: MetrixEvent) : EventChange()
    class Remove(val id: String) : EventChange()
}
