package coroutines

import kotlin.coroutines.CoroutineContext

// Stateless context element that acts as its own key
public object MarkerElement : CoroutineContext.Element, CoroutineContext.Key<MarkerElement> {
    /**
     * Returning itself as key lets context[MarkerElement] find this one shared instance.
     */
    override val key: CoroutineContext.Key<*>
        get() = this
}
