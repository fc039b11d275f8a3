package attribution

import app.attribution.EventSendTask
import ir.metrix.internal.c_2

/** Sends the app's own events, by their short codes, to the attribution service. */
object EventReporter {
    fun report(name: String, attributes: Map<String, String>) = c_2.e(EventSendTask(name, attributes))
}
