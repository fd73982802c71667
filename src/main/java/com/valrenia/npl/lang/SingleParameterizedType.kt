/*
 * Contract for a type that exposes its single type argument through argument().
 */
package com.valrenia.npl.lang

interface SingleParameterizedType {
    fun argument(): TypeInstanceRef
}
