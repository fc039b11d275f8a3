/*
 * Hands out the calling thread's ThreadLocalRandom, so threads do not share one generator.
 */
package app.random2

import app.random.RandomSourceBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class JavaRandomSource : RandomSourceBase() {

    override fun getRandom(): Random = ThreadLocalRandom.current()
}
