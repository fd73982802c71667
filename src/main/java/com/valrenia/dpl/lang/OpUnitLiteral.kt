/*
 * A Unit literal that yields the UnitValue object; storageCopy returns the same instance.
 */
package com.valrenia.dpl.lang

data class OpUnitLiteral(override val value: Unit = Unit) : OpLiteral<Unit, UnitValue>() {
    override fun toValue(): UnitValue = UnitValue

    override fun storageCopy(): OpUnitLiteral = this
}
