/*
 * Wraps a type reference so resolving it runs the generic substitutor over the wrapped type, while
 * keeping the wrapped reference's type id.
 */
package com.valrenia.npl.lang

data class TypeSubstitutionRef(
    val ref: TypeInstanceRef,
    val genericSubstitutor: GenericSubstitutor
) : TypeInstanceRef, BaseTypeRef(ref.typeId) {

    override fun resolve(): Type {
        return genericSubstitutor.substituteType(ref.resolved)
    }

    /**
     * Renders the substituted type rather than the wrapped reference's own type.
     */
    override fun toDisplayString(): String = resolved.toDisplayString()

    override fun canBeGeneric(): Boolean {
        return true
    }

    override fun toString(): String {
        return "($ref)<$genericSubstitutor>"
    }
}
