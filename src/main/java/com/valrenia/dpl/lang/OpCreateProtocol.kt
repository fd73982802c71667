/*
 * Op combining a proto op with lists of party and argument ops, all deep-copied by storageCopy.
 */
package com.valrenia.dpl.lang

data class OpCreateProtocol(val proto: Op, val parties: List<Op>, val arguments: List<Op>) : Op() {
    /**
     * Flattened order is proto, then parties, then arguments; two parties and one argument give
     * four children.
     */
    override fun children() = listOf(proto) + parties + arguments

    override fun storageCopy() = OpCreateProtocol(
        proto.storageCopy(),
        parties.map { it.storageCopy() },
        arguments.map { it.storageCopy() },
    )
}
