/*
 * Expressions whose reassignable type refers to a type instance.
 */
package com.valrenia.npl.lang

sealed interface InstanceTypedExpr {
    var type: TypeInstanceRef
}
