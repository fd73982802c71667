/*
 * Describes a user-defined enum type from its list of variant names. Each variant, plus a variants
 * function member, is a static member found by name. An input matches the type only when it is an
 * enum value or enum prototype whose type id equals this type's.
 */
package com.valrenia.npl.lang

class EnumType(typeId: TypeId, val variants: List<String>) : Type(typeId.toString()), UserDefinedType, HasMembers, ValueEnumerableType {
    private val variantsMember: EnumMember = EnumMember("variants", FunctionalTypeRef(emptyList(), TypeRef.listValue(typeInstanceRef()), null))

    /**
     * A variant literally named variants is overwritten by the function member, because the map
     * plus pair replaces an earlier key.
     */
    private val membersByName: Map<String, EnumMember> =
        variants.associateWith { EnumMember(it, typeInstanceRef()) } + (VARIANTS to variantsMember)


    fun isVariant(name: String): Boolean {
        return variants.contains(name)
    }

    override fun findMember(name: String): EnumMember? {
        return membersByName[name]
    }

    override fun values(): Set<String> {
        return variants.toSet()
    }

    override fun canBeGeneric(): Boolean = false

    override fun acceptsValue(input: Value, typeMatchMode: TypeMatchMode): Boolean =
        (input is EnumValue || input is EnumProto) && input.type.typeId == typeId

    override fun metaTypeRef(): MetaTypeRef = TypeRef.metaTypeRefOf(name, this)

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef {
        return metaTypeRef().instance(usageSite)
    }

    companion object {
        const val VARIANTS = "variants"
    }
}
