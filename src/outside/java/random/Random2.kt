/*
 * Declares a random source with abstract primitives and a nextLong range method built on them. The
 * companion forwards every call to one instance created when it initializes.
 */
package random

import java.io.Serializable
import z3.b_2

abstract class Random2 {
    abstract fun nextInt(): Int

    abstract fun nextIntBelow(bound: Int): Int

    abstract fun nextLong(): Long

    abstract fun nextBits(bitCount: Int): Int

    open fun nextLong(from: Long, until: Long): Long {
        RandomChecks.checkRange(from, until)

        val n = until - from

        // until - from overflowed, so whole longs are drawn until one falls inside the range.
        if (n <= 0) {
            while (true) {
                val rnd = this.nextLong()
                if (from <= rnd && rnd < until) return rnd
            }
        } else if (-n and n == n) { // Fast path for power of 2 bound
            val nLow = n.toInt()
            val nHigh = (n ushr 32).toInt()

            val rnd = when {
                nLow != 0 -> {
                    val bits = nextBits(31 - nLow.countLeadingZeroBits()).toLong() and 0xFFFFFFFFL
                    bits
                }
                // For example, n = 2^34 gives nHigh = 4, so 2 high bits sit above 32 low bits from
                // nextInt.
                nHigh != 1 -> {
                    val bits = this.nextBits(31 - nHigh.countLeadingZeroBits()).toLong() and 0xFFFFFFFFL
                    val nextBits = this.nextInt().toLong() and 0xFFFFFFFFL
                    (bits shl 32) + nextBits
                }
                else -> {
                    val bits = this.nextInt().toLong() and 0xFFFFFFFFL
                    bits
                }
            }

            return from + rnd
        } else {
            // A non-negative 63-bit draw is reduced mod n. Draws whose last partial block would
            // pass Long.MAX_VALUE are retried, so every remainder is equally likely.
            var v: Long
            do {
                val bits = this.nextLong().ushr(1)
                v = bits % n
            } while (bits - v + (n - 1) < 0)

            return from + v
        }
    }

    companion object DefaultRandom : Random2(), Serializable {
        private val defaultInstance: Random2 = b_2.a.b()

        override fun nextBits(bitCount: Int) = defaultInstance.nextBits(bitCount)

        override fun nextInt() = defaultInstance.nextInt()

        override fun nextIntBelow(bound: Int) = defaultInstance.nextIntBelow(bound)

        override fun nextLong() = defaultInstance.nextLong()

        override fun nextLong(from: Long, until: Long) = defaultInstance.nextLong(from, until)
    }
}
