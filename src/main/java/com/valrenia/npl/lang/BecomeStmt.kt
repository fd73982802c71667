/*
 * Become statement node that is always marked consumed and side-effecting, with its identifier as
 * its only child.
 */
package com.valrenia.npl.lang

data class BecomeStmt(val identifier: Identifier) : Statement() {
    override var resultIsConsumed = true
    override fun children(): List<Identifier> = listOf(identifier)
    override fun producesSideEffects() = true
}
