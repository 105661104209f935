/*
 * Supplies the platform Random by reading implStorage on every access.
 */
package random

import java.util.Random

internal class ThreadLocalRandomImpl : PlatformRandom() {
    private val implStorage = ImplStorage()

    override val random: Random
        get() = implStorage.get()
}
