/*
 * Abstract base for runtime values, each exposing its type reference and the values nested inside
 * it.
 */
package com.valrenia.npl.lang

/**
 * Base class for values.
 */
abstract class Value {
    abstract val type: TypeInstanceRef

    abstract fun valuesInside(): List<Value>

    /**
     * Equality compares only the type reference, so two values of the same type are equal whatever
     * their content, unless a subclass overrides this.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is Value && type == other.type
    }

    /**
     * Hashes the type alone, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return type.hashCode()
    }
}
