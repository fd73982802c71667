/*
 * Contract for types that list their values as a set of strings and expose a TypeOrTypeRef.
 */
package com.valrenia.dpl.lang

interface ValueEnumerableType {
    fun values(): Set<String>
    fun typeOrTypeRef(): TypeOrTypeRef
}
