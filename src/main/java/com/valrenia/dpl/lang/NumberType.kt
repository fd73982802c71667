/*
 * Number type singleton that holds the shared 16-digit HALF_UP MathContext used to round every
 * NumberValue arithmetic result.
 */
package com.valrenia.dpl.lang

import java.math.MathContext
import java.math.RoundingMode

object NumberType : Type("Number") {
    val mathContext = MathContext(16, RoundingMode.HALF_UP)
}
