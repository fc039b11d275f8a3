package sequences

import collections.EmptyLists

/**
 * Appends all elements of this [Sequence] to the given [destination].
 */
 fun <T, C : MutableCollection<in T>> Sequence<T>.toCollection(destination: C): C {
    // Consumes the whole sequence; a once-only sequence cannot be iterated again after this.
    for (element in this) destination.add(element)
    return destination
}


/**
 * Returns this sequence as an [Iterable].
 */
 fun <T> Sequence<T>.asIterable(): Iterable<T> = object : Iterable<T> {
    override fun iterator(): Iterator<T> {
        // Each iterator() call asks the sequence anew, so a once-only sequence throws on the
        // second loop over this Iterable.
        return this@asIterable.iterator()
    }
}

/**
 * Returns a sequence that applies the given [transform] function
 * to each element of the original sequence.
 */
 fun <T, R> Sequence<T>.map(transform: (T) -> R): Sequence<R> {
    // Lazy: transform runs only as elements are pulled, once per element per pass.
    return TransformingSequence(this, transform)
}


/**
 * Converts the sequence into a read-only list
 */
 fun <T> Sequence<T>.toList(): List<T> {
    return EmptyLists.toReadOnlyList(toMutableList())
}

/**
 * Converts the sequence into a mutable list
 */
 fun <T> Sequence<T>.toMutableList(): MutableList<T> {
    return toCollection(ArrayList<T>())
}
