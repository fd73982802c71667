/*
 * Unit literal whose value defaults to Unit and converts to UnitValue.
 */
package com.valrenia.npl.lang

data class OpUnitLiteral(
    override val value: Unit = Unit
) : OpLiteral<Unit, UnitValue>() {
    override fun toValue() = UnitValue
}
