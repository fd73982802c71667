/*
 * Lets a type report its possible values as a set of strings.
 */
package com.valrenia.npl.lang

interface ValueEnumerableType {
    fun values(): Set<String>
}
