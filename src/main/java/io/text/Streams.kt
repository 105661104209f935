/*
 * Reader extensions for copying and reading text; readText collects everything via copyTo into a
 * StringWriter, while forEachLine streams lines through lineSequence and closes the reader
 * afterwards.
 */
package io.text

import java.io.BufferedReader
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

public fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)
    var chars = read(buffer)
    // read returns -1 only at end of stream; the total is the sum of all chunk sizes written.
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}

public fun Reader.forEachLine(action: (line: String) -> Unit): Unit {
    val reader = if (this is BufferedReader) this else BufferedReader(this, DEFAULT_BUFFER_SIZE)
    reader.use { it.lineSequence().forEach(action) }
}

/**
 * constrainOnce makes a second iteration throw IllegalStateException, since the reader cannot be
 * rewound.
 */
public fun BufferedReader.lineSequence(): Sequence<String> = LineSequence(this).constrainOnce()

public fun Reader.readText(): String {
    val buffer = StringWriter()
    copyTo(buffer)
    return buffer.toString()
}
