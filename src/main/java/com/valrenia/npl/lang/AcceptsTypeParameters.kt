/*
 * Exposes the type parameters an implementer declares, as an ordered list.
 */
package com.valrenia.npl.lang

interface AcceptsTypeParameters {
    val typeParameters: List<TypeParameter>
}
