/*
 * Abstract base for values: each value exposes its type and copies itself through StorageCopyable.
 */
package com.valrenia.dpl.lang

abstract class Value : StorageCopyable<Value> {
    abstract val type: Type

    /**
     * Equality compares only the types, so any two values of one type are equal unless a subclass
     * overrides this; hashCode matches it by hashing the type alone.
     */
    override fun equals(other: Any?): Boolean = other is Value && type == other.type

    override fun hashCode(): Int = type.hashCode()
}
