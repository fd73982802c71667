/*
 * Sealed base for values that expose their elements as a collection of Values.
 */
package com.valrenia.dpl.lang

sealed class CollectionValue : Value() {
    abstract val value: Collection<Value>
}
