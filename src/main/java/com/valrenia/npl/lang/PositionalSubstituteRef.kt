/*
 * Refers to a generic meta type applied to type arguments given by position. Its type id is built
 * from the meta type's name and each argument's type id, in order. Resolving substitutes those
 * arguments into the meta type's actual type.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.TypeIdUtils

data class PositionalSubstituteRef(
    val metaTypeRef: DirectMetaTypeRef,
    val typeArguments: List<TypeInstanceRef>,
) : BaseTypeRef(metaTypeRef.name), MetaTypeRef {
    override val typeId by lazy {
        TypeIdUtils.buildTypeId(name, typeArguments.map { it.typeId })
    }

    override val actualType by lazy {
        resolved
    }

    /**
     * GenericSubstitutor pairs the meta type's type parameters with typeArguments by position;
     * actualType and toDisplayString both read from resolved, so they follow this result.
     */
    override fun resolve(): Type {
        val typeParams = metaTypeRef.typeParameters
        return GenericSubstitutor.from(typeParams, typeArguments).substituteType(metaTypeRef.actualType)
    }

    override fun toDisplayString(): String = resolved.toDisplayString()

    override fun instance(usageSite: SourceInfo?): TypeInstanceRef {
        return DirectTypeInstanceRef(this, usageSite)
    }

    override fun canBeGeneric() = true
    override fun toString(): String = "($metaTypeRef)<${typeArguments.joinToString(",")}>"
}
