package app.metrix.utils

import java.util.UUID

object SessionIds {
    /** A new random id, for an event or a session. */
    fun generate() = UUID.randomUUID().toString()
}
