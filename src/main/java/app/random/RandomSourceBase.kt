/*
 * Adapts a java.util.Random supplied by each subclass into an IntSource by forwarding nextInt to
 * it.
 */
package app.random

import java.util.Random

abstract class RandomSourceBase : IntSource() {
    abstract fun getRandom(): Random

    override fun nextInt(): Int = getRandom().nextInt()
}
