package functional

import kotlin.Function as b_2

/**
 * A functional interface that represents a function with two parameters.
 */
fun interface BiFunction<P1, P2, R> : b_2<R> {
    /**
     * Being a fun interface, it can be written as a two-parameter lambda.
     */
    fun apply(p1: P1, p2: P2): R
}
