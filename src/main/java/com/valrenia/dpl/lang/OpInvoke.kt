/*
 * Call node whose children are the receiver if present, then the callee, then the arguments; type
 * arguments are not among the children, but storageCopy still copies them.
 */
package com.valrenia.dpl.lang

data class OpInvoke(val receiver: Op?, val callee: Op, val arguments: List<Op>, val typeArguments: List<Type>) : Op() {
    override fun children(): List<Op> = listOfNotNull(receiver, callee) + arguments
    override fun storageCopy(): OpInvoke = OpInvoke(
        receiver?.storageCopy(),
        callee.storageCopy(),
        arguments.map { it.storageCopy() },
        typeArguments.map { it.storageCopy() },
    )
}
