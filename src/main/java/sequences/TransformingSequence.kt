package sequences

/**
 * A sequence that applies [transformer] to each element of the base [sequence] while iterating.
 */
class TransformingSequence<T, R> constructor(
        val sequence: Sequence<T>,
        val transformer: (T) -> R) : Sequence<R> {

    override fun iterator(): Iterator<R> = object : Iterator<R> {
        // Each iterator() call opens its own base iterator, so separate passes do not share
        // position.
        val iterator = sequence.iterator()
        override fun next(): R {
            // Results are not cached; a second pass calls transformer again for every element.
            return transformer(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }
}
