/*
 * Collection values expose their elements as a list through valuesInside().
 */
package com.valrenia.npl.lang

sealed class CollectionValue : Value() {

    abstract val value: Collection<Value>

    override fun valuesInside(): List<Value> = value.toList()
}
