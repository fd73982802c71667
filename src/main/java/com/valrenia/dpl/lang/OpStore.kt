/*
 * Pairs a key string and a define flag with one value operand, which is the only child and the
 * only field storageCopy recopies.
 */
package com.valrenia.dpl.lang

data class OpStore(val key: String, val value: Op, val define: Boolean) : Op() {
    override fun children(): List<Op> = listOf(value)

    override fun storageCopy(): OpStore =
            OpStore(
                    key = key,
                    value = value.storageCopy(),
                    define = define,
            )
}
