/*
 * Accessing another unanimous group needs each of its children; any other party needs only one
 * child.
 */
package com.valrenia.npl.lang

data class UnanimousParties(val children: List<PartyExpr>) : PartyExpr() {
    override fun canAccess(resume: PartyExpr): Boolean =
        if (resume is UnanimousParties) resume.children.all { this.canAccess(it) } else children.any { it.canAccess(resume) }
}
