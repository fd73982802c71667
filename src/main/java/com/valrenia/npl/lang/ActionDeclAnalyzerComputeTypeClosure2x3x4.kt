package com.valrenia.npl.lang

// Visits the action body in a fresh body scope, constrained to the action's return type.
internal class ActionDeclAnalyzerComputeTypeClosure2x3x4(
    private val decl: ActionDecl,
    private val declAnalyzer: ActionDeclAnalyzer,
    private val actionType: ActionType,
    private val childScope: MutableScope,
    private val returns: TypeRef,
) : () -> Unit {
    override fun invoke() {
        val bodyScope = MutableScope(BodyContext(returns), childScope)
        declAnalyzer.visitBody(decl, actionType, bodyScope)
    }
}
