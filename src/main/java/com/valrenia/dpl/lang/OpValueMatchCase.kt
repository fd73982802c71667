/*
 * A match case keyed by a value operand, with storageCopy copying both the value and the body.
 */
package com.valrenia.dpl.lang

data class OpValueMatchCase(val value: Op, override val body: Op) : OpMatchCase() {
    override fun storageCopy(): OpValueMatchCase =
            OpValueMatchCase(
                    value = value.storageCopy(),
                    body = body.storageCopy(),
            )
}
