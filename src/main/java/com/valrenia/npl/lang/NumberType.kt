/*
 * Singleton type for numbers. It accepts only NumberValue and returns fixed type references from
 * TypeRef.
 */
package com.valrenia.npl.lang

import java.math.MathContext
import java.math.RoundingMode

object NumberType : Type("Number") {
    /**
     * Uses 16 significant digits with half-up rounding, shared by all NumberValue arithmetic; for
     * example, 2/3 yields 0.6666666666666667.
     */
    val mathContext = MathContext(16, RoundingMode.HALF_UP)

    override fun metaTypeRef(): MetaTypeRef = TypeRef.number

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = TypeRef.numberValue

    override fun canBeGeneric(): Boolean = false

    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean =
        input is NumberValue
}
