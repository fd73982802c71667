/*
 * Pairs a receiver operation with a string key; the receiver is its only child.
 */
package com.valrenia.dpl.lang

data class OpGetValue(val receiver: Op, val key: String) : Op() {
    override fun children(): List<Op> = listOf(receiver)
    /**
     * The copy takes the receiver's own storageCopy result, not the same receiver object.
     */
    override fun storageCopy(): OpGetValue = copy(receiver = receiver.storageCopy())
}
