/*
 * Op node whose state ops are its children, each storage-copied in order.
 */
package com.valrenia.dpl.lang

data class OpCheckState(val states: List<Op>) : Op() {
    override fun children() = states

    override fun storageCopy() = this.copy(
        states = states.map { it.storageCopy() },
    )
}
