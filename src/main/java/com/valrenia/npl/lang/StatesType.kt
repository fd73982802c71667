/*
 * Describes the states declared for a type, looks up members by state name, and builds its type
 * references from its name.
 */
package com.valrenia.npl.lang

class StatesType(typeId: TypeId, val values: List<StateValue> = emptyList()) :
    Type(typeId.toString()),
    HasMembers {
    /**
     * Each state that is found is exposed as a member typed as a state value.
     */
    override fun findMember(name: String): Member? = stateValue(name)?.let { s -> Member(s.name, TypeRef.stateValue) }

    /**
     * When names repeat, the last matching entry wins; returns null when none match.
     */
    fun stateValue(stateName: String): StateValue? = values.lastOrNull { it.name == stateName }

    /**
     * Checks only that the input is a StatesValue.
     */
    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode): Boolean = input is StatesValue

    override fun canBeGeneric(): Boolean = false

    override fun metaTypeRef(): MetaTypeRef = TypeRef.metaTypeRefOf(name, this)

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = metaTypeRef().instance(usageSite)

    companion object {
        // Appends the "#states" suffix, so an id X becomes X#states.
        fun buildTypeId(typeId: TypeId): TypeId = TypeId.parse("$typeId#states")
    }
}
