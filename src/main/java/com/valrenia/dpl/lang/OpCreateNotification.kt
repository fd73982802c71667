/*
 * Op with a single proto child, which storageCopy copies into a new node.
 */
package com.valrenia.dpl.lang

data class OpCreateNotification(val proto: Op) : Op() {
    override fun children() = listOf(proto)

    override fun storageCopy() = OpCreateNotification(
        proto.storageCopy(),
    )
}
