package sequences

/**
 * Wraps this iterator in a sequence that can be iterated only once.
 */
 fun <T> Iterator<T>.asSequence(): Sequence<T> = object : Sequence<T> {
    // Every call returns this same iterator, so a second pass would see it already drained;
    // constrainOnce turns that into an exception.
    override fun iterator() = this@asSequence
}.constrainOnce()


/**
 * Restricts this sequence to provide its iterator only once. Throws an [IllegalStateException]
 * ("This sequence can be consumed only once.") when the iterator is requested again.
 */
 fun <T> Sequence<T>.constrainOnce(): Sequence<T> = if (this is ConstrainedSequence<T>) this else ConstrainedSequence(this)
