/*
 * Analyzes state declarations, giving each the state value type and default type traits.
 */
package com.valrenia.npl.lang

class StateDeclAnalyzer(analyzer: Analyzer) : ValueDeclarationAnalyzer<StateDecl>(analyzer) {
    /**
     * Every declaration gets the same type, and decl is not read.
     */
    override fun computeTypeRef(scope: MutableScope, decl: StateDecl) = TypeRef.stateValue

    override fun typeTraits(scope: MutableScope) = TypeTraits()
}
