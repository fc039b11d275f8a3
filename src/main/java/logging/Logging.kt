package logging

import app.metrix.log.MetrixLogger

/** Reaches the attribution SDK's logger as Logging.log. */
object Logging {
    val log = MetrixLogger
}
