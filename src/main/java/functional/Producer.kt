package functional

/**
 * A functional interface that produces a value.
 */
fun interface Producer<R> : Function<R> {
    /**
     * Takes no arguments. Being a fun interface, it can be written as a lambda.
     */
    fun call(): R
}
