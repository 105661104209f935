/*
 * File extensions that read a whole file as text, decoding with UTF-8 unless another charset is
 * given; each opens its own stream and closes it when done.
 */
package io.text

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

public fun File.readLines(charset: Charset = Charsets.UTF_8): List<String> {
    val result = ArrayList<String>()
    forEachLine(charset) { result.add(it) }
    return result
}

/**
 * Closing happens inside Reader.forEachLine, which wraps the reader in use.
 */
public fun File.forEachLine(charset: Charset = Charsets.UTF_8, action: (line: String) -> Unit): Unit = BufferedReader(InputStreamReader(FileInputStream(this), charset)).forEachLine(action)

public fun File.readText(charset: Charset = Charsets.UTF_8): String = InputStreamReader(FileInputStream(this), charset).use { it.readText() }
