/*
 * A composite party that grants access only when every child does; an empty list grants it.
 */
package com.valrenia.npl.lang

data class EitherParties(val children: List<PartyExpr>) : PartyExpr() {
    override fun canAccess(resume: PartyExpr): Boolean {
        return children.all { c -> c.canAccess(resume) }
    }
}
