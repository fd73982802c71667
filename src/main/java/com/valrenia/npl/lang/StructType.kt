/*
 * Describes a user-defined record type as an ordered list of named, typed field members with
 * optional type parameters. Member lookup and value acceptance both read that members list. In
 * union-aware matching, acceptance widens to the paired core variants.
 */
package com.valrenia.npl.lang

open class StructType(
    typeId: TypeId,
    var members: List<FieldMember>,
    override val typeParameters: List<TypeParameter> = emptyList(),
    typeArguments: List<TypeInstanceRef> = typeParameters.map { GenericTypeRef(it) },
) : UserDefinedType,
    AcceptsTypeParameters,
    Type(typeId.toString(), typeArguments),
    HasMembers {
    fun memberNames(): List<String> = members.map { it.name }

    // When names repeat, the last match wins; returns null if the name is absent.
    override fun findMember(name: String): FieldMember? = members.lastOrNull { it.name == name }

    override fun metaTypeRef(): MetaTypeRef = TypeRef.metaTypeRefOf(name, this)

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = metaTypeRef().instance(usageSite)

    override fun canBeGeneric(): Boolean = true

    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ): Boolean {
        // A strict match needs the same resolved type name and every declared member present with
        // an accepted value; slots beyond the declared members are not checked.
        val result = input is StructValue && this.name == input.type.resolved.name &&
            members.all { member ->
                val v = input.slots[member.name]
                v != null && member.type.acceptsValue(v, typeMatchMode)
            }

        // This parses as result || (UnionAware && equivalent), so the pairing fallback applies
        // only in UnionAware mode. For example, expecting Some and receiving a None value yields
        // true there and false in any other mode.
        return result || typeMatchMode == TypeMatchMode.UnionAware && isEquivalentTo(input)
    }

    // Paired variants (None/Some, NotifyFailure/NotifySuccess) are treated as interchangeable
    private fun isEquivalentTo(value: Value): Boolean {
        if (value !is StructValue) return false
        val valueTypeName = value.type.resolved.name
        return value is StructValue &&
            when {
                (
                    name == "/lang/core/None" &&
                        valueTypeName == "/lang/core/Some"
                ) ||
                    (
                        name == "/lang/core/Some" &&
                            valueTypeName == "/lang/core/None"
                    ) -> true

                (
                    name == "/lang/core/NotifyFailure" &&
                        valueTypeName == "/lang/core/NotifySuccess"
                ) ||
                    (
                        name == "/lang/core/NotifySuccess" &&
                            valueTypeName == "/lang/core/NotifyFailure"
                    ) -> true

                else -> false
            }
    }
}
