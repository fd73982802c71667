/*
 * Three-way node whose children are condition, consequent and alternate in that order; storageCopy
 * copies each branch.
 */
package com.valrenia.dpl.lang

data class OpCond(val condition: Op, val consequent: Op, val alternate: Op) : Op() {
    override fun children() = listOf(condition, consequent, alternate)

    override fun storageCopy() = OpCond(
        condition.storageCopy(),
        consequent.storageCopy(),
        alternate.storageCopy(),
    )
}
