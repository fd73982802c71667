/*
 * Puts value under key on receiver, where children lists value before receiver and the key string
 * is not a child.
 */
package com.valrenia.dpl.lang

public data class OpPutValue(val receiver: Op, val key: String, val value: Op): Op() {
    override fun children(): List<Op> = listOf(value, receiver)

    override fun storageCopy(): OpPutValue = copy(receiver = receiver.storageCopy(), value = value.storageCopy())
}
