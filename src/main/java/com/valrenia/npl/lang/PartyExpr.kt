/*
 * Party expressions used in access checks; of builds a unanimous group when the flag is set and an
 * either-party group otherwise.
 */
package com.valrenia.npl.lang

sealed class PartyExpr {

    abstract fun canAccess(resume: PartyExpr): Boolean

    companion object {
        fun of(isUnanimous: Boolean, parties: List<PartyExpr>):PartyExpr {
            return if(isUnanimous) {
                UnanimousParties(parties)
            } else {
                EitherParties(parties)
            }
        }
    }

}
