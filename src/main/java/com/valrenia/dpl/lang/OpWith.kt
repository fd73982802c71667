/*
 * Pairs a receiver with named value operands; storageCopy copies each operand and keeps the keys.
 */
package com.valrenia.dpl.lang

data class OpWith(val receiver: Op, val values: Map<String, Op>) : Op() {
    /**
     * The receiver comes first, then the map's values in its iteration order.
     */
    override fun children(): List<Op> = listOf(receiver) + values.values

    override fun storageCopy(): OpWith =
            OpWith(
                    receiver = receiver.storageCopy(),
                    values = values.mapValues { (_, value) -> value.storageCopy() },
            )
}
