/*
 * Models a protocol as a compile-time type and answers member lookups on it. Member lists are
 * rebuilt on each access from the fields, the resolved states, the shared observers map and the
 * parties. The derived PartyId and States enum types are found through the same lookup, so states
 * must resolve before members are read.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.DerivedTypeNameUtils

class ProtocolType(
    typeId: TypeId,
    var parties: List<String> = listOf(),
    parameters: List<Parameter> = listOf(),
    var fields: List<Member> = listOf(),
    var actions: List<Action> = listOf(),
    var methods: List<Method> = listOf(),
    var states: TypeInstanceRef = UnknownTypeRef,
    var annotations: List<Annotation> = listOf(),
) : Type(typeId.toString()), UserDefinedType, AcceptsParameters, HasMembers {

    override var parameters: List<Parameter> = parameters

    override val receiver: TypeInstanceRef? = null

    override val isVararg: Boolean = false

    val assignableMembers: List<Member>
        get() = members + parties.map { party ->
            Member(party, TypeRef.partyValue, false)
        }

    val members: List<Member>
        get() {
            // The cast throws unless states resolves to a StatesType, so this getter only works
            // once states has been assigned and resolved.
            val stateMembers = (states.resolved as StatesType).values
                .map { Member(it.name, TypeRef.stateValue, false) }

            return fields + stateMembers + observersMember
        }

    override fun findMember(name: String): Member? {
        // On a duplicate name, findLast lets the later entry win: methods override parties, and
        // parties override fields. For example, a method named like a field is the one returned.
        return (assignableMembers + methods).findLast { it.name == name }
    }

    fun derivedEnumType(derivedTypeId: DerivedTypeId): EnumType? {
        val member = findMember(derivedTypeId.simpleName)
            ?: return null

        // Returns null when no member has the derived name. If a member is found, its type must
        // resolve to a MetaType wrapping an EnumType, or the casts throw.
        return (member.type.resolved as MetaType).type as EnumType
    }

    /**
     * Covers every DerivedTypeId entry, and the first missing one fails with an
     * IllegalStateException.
     */
    fun derivedTypesOrThrow(): Map<DerivedTypeId, EnumType> = DerivedTypeId.entries.associateWith { derivedTypeId ->
        this.derivedEnumType(derivedTypeId) ?: error("Derived type $derivedTypeId missing.")
    }

    enum class DerivedTypeId(val simpleName: String) {
        PartyId("PartyId"),
        States("States"),
        ;

        /**
         * This is the fully-qualified name of the derived type, built from the name of the type it was derived
         * from, known as the outer type.
         */
        fun derivedFrom(outerName: String): String {
            return DerivedTypeNameUtils.buildDerivedTypeName(outerName, simpleName)
        }
    }

    override fun metaTypeRef(): MetaTypeRef {
        return TypeRef.metaTypeRefOf(qualifiedName = name, type = this)
    }

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef {
        return metaTypeRef().instance(usageSite = usageSite)
    }

    override fun canBeGeneric(): Boolean = false

    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode): Boolean {
        // Matches only references whose prototype id equals this type's id, and typeMatchMode
        // plays no part.
        return input is ProtocolReferenceValue && input.type.prototypeId == this.typeId
    }

    companion object {
        val observersType = TypeRef.mapValue(
            keyType = TypeRef.textValue,
            valueType = TypeRef.partyValue,
        )
        /**
         * Shared by every protocol type and appended to each members list, mapping text keys to
         * parties.
         */
        val observersMember = Member("observers", observersType)
    }
}
