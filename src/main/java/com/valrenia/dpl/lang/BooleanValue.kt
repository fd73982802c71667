/*
 * Boolean scalar value whose storage copy is the same instance.
 */
package com.valrenia.dpl.lang

class BooleanValue(override val value: Boolean) : ScalarValue<Boolean>() {
    override val type = BooleanType

    override fun storageCopy(): BooleanValue = this
}
