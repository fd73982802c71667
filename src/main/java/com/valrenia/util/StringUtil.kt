/*
 * Turns a character index into a 1-based line (newlines before it plus one) and column, and
 * prefixes each line of a text.
 */
package com.valrenia.util

object StringUtil {
    fun calculateLine(string: String, ix: Int): Int {
        return string.substring(0, ix).count { it == '\n' } + 1
    }

    fun calculateColumn(string: String, ix: Int): Int {
        // Searching from ix - 1 finds the newline before ix: for "ab\ncd" and ix 4 it is at 2,
        // giving column 2. With no newline, -1 gives ix + 1.
        val lastOccurenceIx = string.lastIndexOf('\n', ix - 1)
        return ix - lastOccurenceIx
    }

    private fun mapLines(text: String, transform: (String) -> String): String {
        return text.lineSequence().joinToString(System.lineSeparator()) { transform(it) }
    }

    fun prepend(text: String, s: String): String {
        return mapLines(text) { s + it }
    }
}
