/*
 * Notify node whose children are the notification, then its arguments; the nullable resume name is
 * not a child.
 */
package com.valrenia.npl.lang

data class OpNotify(val notification: Op, val arguments: List<Op>, val resume: String?): Op() {
    override fun children(): List<Op> = listOf(notification) + arguments
}
