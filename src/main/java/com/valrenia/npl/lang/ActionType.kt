/*
 * Describes an action signature: its parties with external flags, its parameters and its return
 * type. It has no receiver and no varargs, cannot be generic and accepts no value.
 */
package com.valrenia.npl.lang

class ActionType(
    typeId: TypeId,
    var parties: List<String> = emptyList(),
    var partiesExternal: List<Boolean> = emptyList(), // Needs to be in sync with parties
    var unanimous: Boolean = false,
    override var parameters: List<Parameter> = emptyList(),
    var returnType: TypeInstanceRef = UnknownTypeRef,
) : Type(typeId.toString()),
    AcceptsParameters {
    /**
     * A missing flag counts as false: parties [a, b] with flags [true] give (a, true) and (b,
     * false).
     */
    fun actionParties(): List<Pair<String, Boolean>> =
        parties.mapIndexed { indexOfParty, party ->
            Pair(party, if (indexOfParty in 0..partiesExternal.lastIndex) partiesExternal[indexOfParty] else false)
        }

    /**
     * A unanimous action needs every party, so three parties give 3; otherwise the result is 1.
     */
    fun partyArity() = if (unanimous) parties.size else 1

    override val receiver: TypeInstanceRef? = null

    override val isVararg: Boolean = false

    override fun metaTypeRef(): MetaTypeRef = DirectMetaTypeRef(this.name, MetaType(this))

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = metaTypeRef().instance(usageSite)

    override fun canBeGeneric(): Boolean = false

    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean = false
}
