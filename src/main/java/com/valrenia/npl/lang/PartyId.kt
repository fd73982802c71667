/*
 * A single named party, possibly external.
 */
package com.valrenia.npl.lang

data class PartyId(
    val name: String,
    val isExternal: Boolean,
): PartyExpr() {

    constructor(nameToExternal: Pair<String, Boolean>) : this(nameToExternal.first, nameToExternal.second)

    /**
     * Any party can access an external party. Otherwise only a non-external party with an equal
     * name can, so internal "a" passes for internal "a" but external "a" does not. For groups, any
     * child suffices in Either (an empty group gives false) and every child must pass in Unanimous
     * (an empty group gives true).
     */
    override fun canAccess(resume: PartyExpr): Boolean =
        when(resume) {
            is EitherParties -> resume.children.any { canAccess(it) }
            is UnanimousParties -> resume.children.all { canAccess(it) }
            is PartyId -> resume.isExternal || !this.isExternal && this.name == resume.name
        }

}
