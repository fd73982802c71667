/*
 * Named reference to a type definition whose identity is its name alone. It resolves straight to
 * actualType, hands out instance references, and wraps itself in a PositionalSubstituteRef when
 * type arguments are applied.
 */
package com.valrenia.npl.lang

import java.util.Objects

/**
 * actualType is mutable, and because equality ignores it, swapping it keeps map keys valid.
 */
data class DirectMetaTypeRef(
    override val name: String,
    override var actualType: Type,
    val typeParameters: List<TypeParameter> = emptyList(),
) : BaseTypeRef(name), MetaTypeRef {

    /**
     * Mutable and outside equality, so adding derived types never changes identity.
     */
    val derivedTypes = mutableListOf<DerivedType>()

    override fun resolve(): Type = actualType

    override fun instance(usageSite: SourceInfo?): DirectTypeInstanceRef = DirectTypeInstanceRef(this, usageSite)

    fun positionalSubstitute(vararg typeArguments: TypeInstanceRef): MetaTypeRef =
        positionalSubstitute(typeArguments.toList())

    /**
     * Returns itself unchanged when there are no arguments or the type cannot be generic.
     */
    fun positionalSubstitute(typeArguments: List<TypeInstanceRef>): MetaTypeRef =
        if (typeArguments.isNotEmpty() && canBeGeneric()) {
            PositionalSubstituteRef(this, typeArguments)
        } else {
            this
        }

    override fun toDisplayString(): String = actualType.toDisplayString()

    // Identity is determined by the name only
    override fun equals(other: Any?) = other is DirectMetaTypeRef && name == other.name

    /**
     * Hashes the name only, matching equals.
     */
    override fun hashCode() = Objects.hash(name)

    override fun canBeGeneric(): Boolean = actualType.canBeGeneric()

    override fun toString() = "$typeId -> $actualType"
}
