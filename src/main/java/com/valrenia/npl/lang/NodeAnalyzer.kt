/*
 * Base for node visitors that run in a mutable scope.
 */
package com.valrenia.npl.lang

abstract class NodeAnalyzer<T : ASTNode>(val analyzer: Analyzer) {

    abstract fun visit(scope: MutableScope, node: ASTNode)

}
