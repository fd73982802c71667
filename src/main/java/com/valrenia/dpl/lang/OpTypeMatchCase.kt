/*
 * A match case keyed by a Type, with storageCopy copying both the type and the body.
 */
package com.valrenia.dpl.lang

data class OpTypeMatchCase(val type: Type, override val body: Op) : OpMatchCase() {
    override fun storageCopy(): OpTypeMatchCase =
            OpTypeMatchCase(
                    type = type.storageCopy(),
                    body = body.storageCopy(),
            )
}
