/*
 * Supplies the Random for RandomSourceBase by casting whatever the RandomStorage instance
 * currently holds.
 */
package app.random

import java.util.Random

class ThreadLocalRandomSource : RandomSourceBase() {
    val implStorage = RandomStorage()

    override fun getRandom(): Random = implStorage.get() as Random
}
