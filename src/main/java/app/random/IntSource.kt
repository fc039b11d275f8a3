/*
 * Declares an abstract integer source whose companion object is itself a source that forwards
 * nextInt to a default instance from RandomProvider.
 */
package app.random

import app.compat.RandomProvider
import java.io.Serializable

abstract class IntSource {
    abstract fun nextInt(): Int

    companion object DefaultImpl : IntSource(), Serializable {
        val Default: IntSource = RandomProvider.instance.defaultRandom()

        override fun nextInt(): Int = IntSource.Default.nextInt()
    }
}
