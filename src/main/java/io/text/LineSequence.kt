/*
 * Lazily yields the lines of a BufferedReader, reading one line ahead only when hasNext asks for
 * it.
 */
package io.text

import java.io.BufferedReader
import java.util.NoSuchElementException

internal class LineSequence(private val reader: BufferedReader) : Sequence<String> {
    override fun iterator(): Iterator<String> = object : Iterator<String> {
        private var nextValue: String? = null
        private var done = false

        override fun next(): String {
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            val answer = nextValue
            nextValue = null
            return answer!!
        }

        override fun hasNext(): Boolean {
            // Once readLine returns null, done stays true so the reader is never read again, and
            // repeated hasNext calls do not consume an extra line.
            if (nextValue == null && !done) {
                nextValue = reader.readLine()
                if (nextValue == null) done = true
            }
            return nextValue != null
        }
    }
}
