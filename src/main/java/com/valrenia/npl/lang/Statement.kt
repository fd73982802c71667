/*
 * Base for statement AST nodes, which report no general or localized side effects by default.
 */
package com.valrenia.npl.lang

sealed class Statement : ASTNode() {
    open fun producesSideEffects(): Boolean = false

    open fun producesLocalizedSideEffects(): Boolean = false
}
