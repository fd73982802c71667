/*
 * Become statement holding one identifier, which is its only child.
 */
package com.valrenia.dpl.lang

data class BecomeStmt(val identifier: Identifier) : Statement() {
    override fun children(): List<Identifier> = listOf(identifier)
}
