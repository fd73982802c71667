/*
 * Put node with a receiver, a string key and a value, where children lists the value before the
 * receiver and the key is not a child.
 */
package com.valrenia.npl.lang

data class OpPutValue(val receiver: Op, val key: String, val value: Op) : Op() {
    override fun children(): List<Op> = listOf(value, receiver)
}
