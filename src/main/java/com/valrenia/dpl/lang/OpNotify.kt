/*
 * Notification operation whose children are the notification followed by its arguments, while the
 * resume string is not a child and is carried over unchanged by storageCopy.
 */
package com.valrenia.dpl.lang

public data class OpNotify(val notification: Op, val arguments: List<Op>, val resume: String?) : Op() {
    override fun children(): List<Op> {
        return listOf(notification) + arguments
    }

    override fun storageCopy(): OpNotify = let {
        copy(notification = notification.storageCopy(), arguments = arguments.map { it.storageCopy() })
    }
}
