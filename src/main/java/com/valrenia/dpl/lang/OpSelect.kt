/*
 * A node holding parties, a receiver, an action name and arguments; storageCopy rebuilds it from
 * each child's copy.
 */
package com.valrenia.dpl.lang

data class OpSelect(val parties: List<Op>, val receiver: Op, val action: String, val arguments: List<Op>) : Op() {
    /**
     * Children run parties, then receiver, then arguments; action is not a child.
     */
    override fun children(): List<Op> = parties + receiver + arguments

    override fun storageCopy(): OpSelect =
            OpSelect(
                    parties = parties.map { it.storageCopy() },
                    receiver = receiver.storageCopy(),
                    action = action,
                    arguments = arguments.map { it.storageCopy() },
            )
}
