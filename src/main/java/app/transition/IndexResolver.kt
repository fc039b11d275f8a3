package app.transition

/**
 * Pops up to a given number of fragments using the given transition options and returns how
 * many were popped.
 */
interface IndexResolver {
    fun popFragments(maxCount: Int, options: TransitionOptions?): Int
}
