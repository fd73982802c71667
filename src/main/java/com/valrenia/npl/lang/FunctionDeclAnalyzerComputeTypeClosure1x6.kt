package com.valrenia.npl.lang

// Registers a thunk that later binds the parameters in a fresh body scope and visits the function body.
internal class FunctionDeclAnalyzerComputeTypeClosure1x6(
    private val declAnalyzer: FunctionDeclAnalyzer,
    private val returns: TypeRef,
    private val childScope: MutableScope,
    private val decl: FunctionDecl,
    private val functionType: FunctionType,
) : () -> Unit {
    override fun invoke() {
        // Deferred as a thunk so the body is visited after all declarations have types, allowing
        // forward references.
        declAnalyzer.analyzer.addThunk {
            val bodyScope =
                MutableScope(BodyContext(returns), childScope)
            // Parameters must be bound before the body is visited, or their names would not
            // resolve.
            decl.parameters.forEach { declAnalyzer.analyzer.visit(bodyScope, it) }
            // A function declared on a receiver type sees its receiver as this.
            decl.receiver?.let { bodyScope.define("this", functionType.receiver ?: UnknownTypeRef, it.source) }
            declAnalyzer.visitBody(functionType, decl, childScope, bodyScope)
        }
    }
}
