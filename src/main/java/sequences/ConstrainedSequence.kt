package sequences

import java.util.concurrent.atomic.AtomicReference

/**
 * A sequence wrapper that hands out the iterator of the wrapped sequence only once.
 */
 class ConstrainedSequence<T> constructor(sequence: Sequence<T>) : Sequence<T> {
    val sequenceRef = AtomicReference(sequence)

    override fun iterator(): Iterator<T> {
        // getAndSet clears the reference atomically, so exactly one caller gets the iterator, even
        // across threads; every later call throws.
        val sequence = sequenceRef.getAndSet(null)
                ?: throw IllegalStateException("This sequence can be consumed only once.")

        return sequence.iterator()
    }
}
