// Stand-in for ir.metrix.messaging.EventRestoreException (the Metrix SDK's error for stored events that cannot be
// read back; not served by any registry).
package ir.metrix.messaging

import ir.metrix.internal.MetrixException

class EventRestoreException(message: String, cause: Throwable) : MetrixException(message, cause)
