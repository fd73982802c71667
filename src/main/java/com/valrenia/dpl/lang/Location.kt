/*
 * Pairs a file name with a line, printed as file:line, and has an optional source reference.
 */
package com.valrenia.dpl.lang

data class Location(
    val file: String,
    val line: Int,
    val sourceRef: GitSourceReference? = null,
) {
    override fun toString() = "$file:$line"
}
