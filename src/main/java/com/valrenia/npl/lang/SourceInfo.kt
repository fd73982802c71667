/*
 * Points at a character range in a Source and derives the 1-based line, the column and the snippet
 * text from it, giving 0, 0 and "" for an empty range.
 */
package com.valrenia.npl.lang

import java.net.URL

data class SourceInfo(
    val source: Source,
    val selection: IntRange,
) {
    companion object {
        val EMPTY = SourceInfo(Source.EMPTY, IntRange.EMPTY)
    }

    init {
        // IntRange.EMPTY is 1..0, so it passes this check.
        require(selection.first >= 0) { "SourceInfo first selection must be greater or equal to 0" }
    }

    val location: URL = source.location
    val line: Int
        get() = if (selection.isEmpty()) 0 else source.text.calculateLine(selection.first)

    val column: Int
        get() = if (selection.isEmpty()) 0 else source.text.calculateColumn(selection.first)

    val snippet: String
        get() = if (selection.isEmpty()) "" else source.text.snippet(selection.first, selection.last)

    override fun toString() = "${javaClass.simpleName}(\"$snippet\")"
}
