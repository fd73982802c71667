/*
 * Lets a context report the type a returned value must match, or null.
 */
package com.valrenia.npl.lang

interface ReturningContext {
    val returnConstraint: TypeRef?
}
