/*
 * Result type built as a union of FailType and a SuccessType over the single type parameter.
 */
package com.valrenia.dpl.lang

class ResultType(param: TypeOrTypeRef) : UnionType(
    "Result",
    listOf(FailType, SuccessType(param)),
    typeParams = listOf(param),
),
    SingleParameterizedType {
    override fun param(): Type = typeParams.single().resolve()
}
