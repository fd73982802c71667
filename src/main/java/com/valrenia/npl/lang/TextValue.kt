/*
 * Wraps a String as the scalar Text value, and toString returns the raw string without quotes.
 */
package com.valrenia.npl.lang

class TextValue(override val value: String) : ScalarValue<String>() {
    override val type: TypeInstanceRef = TypeRef.textValue

    override fun toString(): String {
        return value
    }
}
