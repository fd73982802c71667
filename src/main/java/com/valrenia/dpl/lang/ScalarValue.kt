/*
 * Base for values wrapping one value of type V; equality needs Value's own check plus equal
 * wrapped values, the hash combines type and value, and the text is the wrapped value's string.
 */
package com.valrenia.dpl.lang

import java.util.Objects

@Suppress("EqualsOrHashCode")
sealed class ScalarValue<V> : Value() {
    abstract val value: V

    override fun equals(other: Any?): Boolean {
        return other != null &&
            super.equals(other) &&
            other is ScalarValue<*> &&
            value == other.value
    }

    override fun hashCode(): Int {
        return Objects.hash(type, value)
    }

    override fun toString(): String {
        return value.toString()
    }
}

// Joins the non-zero entries as value followed by key, separated by spaces.
internal fun printNonZero(map: Map<String, Number>): String {
    // Numbers that truncate to zero as Long, like 0.4, are dropped; for example {h: 2, m: 0} gives
    // "2h".
    return map.mapNotNull { if (it.value.toLong() != 0L) "${it.value}${it.key}" else null }.joinToString(" ") { it }
}
