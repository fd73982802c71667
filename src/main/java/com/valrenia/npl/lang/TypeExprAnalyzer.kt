/*
 * Replaces a visited TypeExpr node's type with whatever the scope's typeOf returns for it.
 */
package com.valrenia.npl.lang

class TypeExprAnalyzer(analyzer: Analyzer) : NodeAnalyzer<TypeExpr>(analyzer) {
    override fun visit(
        scope: MutableScope,
        node: ASTNode,
    ) {
        (node as TypeExpr).type = scope.typeOf(node)
    }
}
