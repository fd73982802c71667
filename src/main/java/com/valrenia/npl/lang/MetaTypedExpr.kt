/*
 * Expressions whose fixed type is a meta-type, an interface left open rather than sealed.
 */
package com.valrenia.npl.lang

interface MetaTypedExpr {
    val type: MetaTypeRef
}
