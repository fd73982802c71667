/*
 * Reports whether an implementing type accepts a given list of type parameters.
 */
package com.valrenia.dpl.lang

interface AcceptsTypeParameters {
    fun acceptsTypeParameters(typeParameters: List<Type>): Boolean
}
