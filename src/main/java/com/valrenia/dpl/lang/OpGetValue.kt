package com.valrenia.dpl.lang

data class OpGetValue(val receiver: Op, val key: String) : Op() {
    override fun children(): List<Op> = listOf(receiver)
    /**
     * Returns itself even though receiver is a child op, so the receiver is not copied.
     */
    override fun storageCopy(): OpGetValue = this
}
