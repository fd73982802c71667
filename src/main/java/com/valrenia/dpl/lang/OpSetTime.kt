/*
 * Wraps one time operand, its only child, and copies it through storageCopy.
 */
package com.valrenia.dpl.lang

data class OpSetTime(val time: Op) : Op() {
    override fun children(): List<Op> = listOf(time)

    override fun storageCopy(): OpSetTime = OpSetTime(time.storageCopy())
}
