/*
 * Reads the entry named by key from the receiver, which is the only child.
 */
package com.valrenia.npl.lang

public data class OpGetValue(
    val receiver: Op,
    val key: String,
) : Op() {
    override fun children(): List<Op> = listOf(receiver)
}
