package functional

/**
 * A functional interface that represents a function with two parameters.
 */
fun interface BiFunction<P1, P2, R> : Function<R> {
    /**
     * Being a fun interface, it can be written as a two-parameter lambda.
     */
    fun apply(p1: P1, p2: P2): R
}
