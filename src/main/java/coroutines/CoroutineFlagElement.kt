/*
 * Context element holding one mutable boolean flag, false until set, found under its own Key.
 */
package coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class CoroutineFlagElement : AbstractCoroutineContextElement(Key) {

    companion object Key : CoroutineContext.Key<CoroutineFlagElement>

    var flag = false

}
