package app.metrix.reactive

import app.metrix.utils.Callback
import ir.metrix.internal.c_2
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Future

/**
 * A stream of values: each published value goes to every observer, in the publishing thread.
 */
class Subject<T> {
    private val observers = CopyOnWriteArrayList<(T) -> Unit>()

    fun publish(value: T) = observers.forEach { it(value) }

    fun observe(observer: (T) -> Unit) {
        observers.add(observer)
    }

    /** A stream that gets the latest value once [time] has passed with no newer one. */
    fun debounce(time: Callback): Subject<T> {
        val debounced = Subject<T>()
        var pending: Future<*>? = null
        observe { value ->
            pending?.cancel(false)
            pending = c_2.d(time) { debounced.publish(value) }
        }
        return debounced
    }
}

fun <T> Subject<T>.subscribe(onNext: (T) -> Unit) = observe(onNext)
