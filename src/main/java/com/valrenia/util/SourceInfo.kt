/*
 * Pairs a Source with a character range of its text and derives the 1-based line, the column and
 * the selected text from the start of that range each time they are read; an empty range gives 0,
 * 0 and "".
 */
package com.valrenia.util

import com.valrenia.npl.lang.Source
import java.net.URL

data class SourceInfo(
    val source: Source,
    val selection: IntRange,
) {
    init {
        require(selection.first >= 0)
    }

    val location: URL = source.location

    val line: Int
        get() = if (selection.isEmpty()) 0 else StringUtil.calculateLine(source.text, selection.first)

    val column: Int
        get() = if (selection.isEmpty()) 0 else StringUtil.calculateColumn(source.text, selection.first)

    val snippet: String
        get() = if (selection.isEmpty()) "" else source.text.substring(selection.first, selection.last)

    // It defaults to the `data class` toString() implementation, so we override it.
    override fun toString(): String = this.javaClass.simpleName + "(\"$snippet\")"

    companion object {
        /**
         * IntRange.EMPTY starts at 1, so it passes the non-negative start check in init.
         */
        val EMPTY = SourceInfo(Source.EMPTY, IntRange.EMPTY)
    }
}
