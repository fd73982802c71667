/*
 * Describes an action's signature: its parties with their external flags, a unanimity flag, its
 * parameters and its return type.
 */
package com.valrenia.dpl.lang

class ActionType(
    name: String,
    var parties: List<String> = listOf(),
    var partiesExternal: List<Boolean> = listOf(),
    var unanimous: Boolean = false,
    var parameters: List<Pair<String, TypeOrTypeRef>> = listOf(),
    var returnType: TypeOrTypeRef = UnknownType,
) : Type(name),
    AcceptsArguments {
    override val arguments: List<Pair<String, TypeOrTypeRef>>
        get() = parameters

    /**
     * Pairs parties with flags by position; parties [a, b] with flags [true] yield (a, true) and
     * (b, false).
     */
    fun actionParties(): List<Pair<String, Boolean>> =
        parties.mapIndexed { index, party ->
            // Treat missing elements as internal
            party to (partiesExternal.getOrElse(index) { false })
        }

    /**
     * Party count when unanimous, otherwise 1; three parties give 3 or 1.
     */
    fun partyArity(): Int = if (unanimous) parties.size else 1
}
