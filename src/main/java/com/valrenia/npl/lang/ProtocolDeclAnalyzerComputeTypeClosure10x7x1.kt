package com.valrenia.npl.lang

// Checks one protocol parameter once its type is resolved.
internal class ProtocolDeclAnalyzerComputeTypeClosure10x7x1(
    private val declAnalyzer: ProtocolDeclAnalyzer,
    private val decl: ProtocolDecl,
    private val parameter: ConstructorParameterDecl,
) : () -> Unit {
    override fun invoke() {
        declAnalyzer.verifyConstructorParameterConstraints(decl, parameter)
    }
}
