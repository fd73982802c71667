/*
 * Base for Values that wrap one value, which drives their hashing and printing and holds no nested
 * values.
 */
package com.valrenia.npl.lang

import java.util.Objects

sealed class ScalarValue<V> : Value() {
    abstract val value: V

    /**
     * Equality needs Value's own equals to pass first, then equal wrapped values.
     */
    override fun equals(other: Any?): Boolean = other !== null && super.equals(other) && other is ScalarValue<*> && value == other.value

    override fun hashCode(): Int = Objects.hash(this.type, value)

    override fun toString(): String = value.toString()

    override fun valuesInside(): List<Value> = emptyList()
}
