/*
 * Stores value under key with a define flag; only value is a child.
 */
package com.valrenia.npl.lang

data class OpStore(
    val key: String,
    val value: Op,
    val define: Boolean
) : Op() {
    override fun children() = listOf(value)
}
