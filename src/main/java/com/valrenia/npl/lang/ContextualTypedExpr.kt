/*
 * Expressions that carry source info and a reassignable type reference.
 */
package com.valrenia.npl.lang

sealed interface ContextualTypedExpr {
    var type: TypeRef
    val source: SourceInfo
}
