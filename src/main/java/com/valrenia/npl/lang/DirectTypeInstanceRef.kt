/*
 * Instance reference to a type, tagged with the source site where it is used.
 */
package com.valrenia.npl.lang

data class DirectTypeInstanceRef(
    val ref: TypeRef,
    val usageSite: SourceInfo?,
) : BaseTypeRef(ref.typeId), TypeInstanceRef {
    /**
     * If the target resolves to a MetaType, this unwraps it to the type that MetaType describes.
     */
    override fun resolve(): Type = ref.resolved.let { if (it is MetaType) it.type else it }

    /**
     * Usage site is ignored, so references from different sites are equal.
     */
    override fun equals(other: Any?) = other is DirectTypeInstanceRef && other.ref == ref
    override fun hashCode() = ref.hashCode()
    override fun toDisplayString(): String = resolved.toDisplayString()

    override fun canBeGeneric(): Boolean = ref.canBeGeneric()

    override fun toString(): String = "Value $ref"
}
