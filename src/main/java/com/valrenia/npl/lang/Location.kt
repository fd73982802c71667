/*
 * Points at a line in a source file, printed as "file:line" without the optional source reference.
 */
package com.valrenia.npl.lang

data class Location(val file: String, val line: Int, val sourceRef: GitSourceReference? = null) {
    override fun toString(): String = "$file:$line"
}
