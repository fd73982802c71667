/*
 * Resolves a TypeRef to the instance of the MetaType it points at, while unknown and symbol types
 * pass through unchanged.
 */
package com.valrenia.dpl.lang

data class TypeInstanceRef(
    val typeRef: TypeRef,
    val error: Throwable?,
) : TypeOrTypeRef(typeRef.qualifiedName) {

    override fun resolve(): Type {
        return when (val actual = typeRef.actualType) {
            is UnknownType -> actual
            is MetaType -> actual.instance() as Type
            is SymbolType -> actual
            else -> throw error ?: IllegalStateException("Symbol doesn't refer to a MetaType, cannot resolve")
        }
    }
}
