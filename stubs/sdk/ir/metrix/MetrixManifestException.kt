// Stand-in for ir.metrix.MetrixManifestException (the Metrix SDK's error for bad manifest settings; not served by
// any registry).
package ir.metrix

import ir.metrix.internal.MetrixException

class MetrixManifestException(message: String) : MetrixException(message)
