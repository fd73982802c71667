/*
 * Leaf base that holds a raw value of type T and converts it to a Value subtype U.
 */
package com.valrenia.dpl.lang

sealed class OpLiteral<T, U : Value> : OpLeaf() {
    abstract val value: T

    abstract fun toValue(): U
}
