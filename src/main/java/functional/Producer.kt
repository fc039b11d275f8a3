package functional

import kotlin.Function as b_2

/**
 * A functional interface that produces a value.
 */
fun interface Producer<R> : b_2<R> {
    /**
     * Takes no arguments. Being a fun interface, it can be written as a lambda.
     */
    fun call(): R
}
