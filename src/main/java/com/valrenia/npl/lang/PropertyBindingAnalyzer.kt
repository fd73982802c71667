/*
 * Type-checks a PropertyBinding by typing both sides in the current scope. The binding is rejected
 * when the member's type does not accept the value's type.
 */
package com.valrenia.npl.lang

class PropertyBindingAnalyzer(analyzer: Analyzer) : StatementAnalyzer<PropertyBinding>(analyzer) {
    override fun children(node: PropertyBinding): List<ASTNode> = listOf(node.lhs, node.rhs)
    override fun doVisit(
        scope: MutableScope,
        node: PropertyBinding,
    ) {
        val rhsType = scope.typeOf(node.rhs)
        val lhsType = scope.typeOf(node.lhs)
        if (!lhsType.accepts(rhsType)) {
            // The error message gives the value's type first, then the member type it failed to
            // match.
            throw TypeCompatibilityErrorException(rhsType.toDisplayString(), lhsType.toDisplayString(), node.source)
        }
    }
}
