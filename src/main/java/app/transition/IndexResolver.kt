package app.transition

/**
 * Maps an index to another index using the given transition options.
 */
interface IndexResolver {
    fun resolveIndex(index: Int, options: TransitionOptions?): Int
}
