/*
 * A base for leaf literals that hold a value of type T and turn it into a Value of type U.
 */
package com.valrenia.npl.lang

public sealed class OpLiteral<T, U : Value> : OpLeaf() {
    public abstract val value: T
    public abstract fun toValue(): U
}
