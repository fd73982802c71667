/*
 * Implemented by types that have one parameter; param returns that parameter's Type.
 */
package com.valrenia.dpl.lang

interface SingleParameterizedType {
    fun param(): Type
}
