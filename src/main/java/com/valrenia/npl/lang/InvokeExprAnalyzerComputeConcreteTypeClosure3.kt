package com.valrenia.npl.lang

// Used where a type argument cannot be resolved: always throws
internal class InvokeExprAnalyzerComputeConcreteTypeClosure3(
    private val typeRef: TypeRef,
    private val expr: InvokeExpr
) : (TypeParameter) -> TypeInstanceRef {
    /**
     * Never returns; any lookup by this name reports that the type argument cannot be deduced.
     */
    override fun invoke(name: TypeParameter): TypeInstanceRef {
        throw TypeArgumentsNotDeducibleErrorException(typeRef.name, name.templateParameter, expr.source)
    }
}
