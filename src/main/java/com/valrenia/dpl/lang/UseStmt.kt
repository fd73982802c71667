/*
 * Header statement holding a qualified name as identifier parts, which are also its children.
 */
package com.valrenia.dpl.lang

data class UseStmt(
    val qualifiedName: List<Identifier>,
) : HeaderStatement() {
    override fun children(): List<Identifier> {
        return qualifiedName
    }
}
