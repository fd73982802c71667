/*
 * Scalar wrapper for a Kotlin Boolean, typed as the Boolean value reference.
 */
package com.valrenia.npl.lang

class BooleanValue(
    override val value: Boolean,
) : ScalarValue<Boolean>() {
    override val type: TypeInstanceRef = TypeRef.booleanValue
}
