package com.valrenia.npl.lang

import com.valrenia.npl.naming.TypeIdUtils

/**
 * A union of types.
 */
open class UnionType(
    typeId: TypeId,
    types: List<TypeInstanceRef>,
    override val typeParameters: List<TypeParameter> = listOf(),
    typeArguments: List<TypeInstanceRef> = typeParameters.map { GenericTypeRef(it) }
) : CompoundType(typeId.toString(), types, typeArguments), UserDefinedType, AcceptsTypeParameters {
    override val comparableId: String = TypeIdUtils.buildTypeId(
        name,
        typeArguments.map { with(TypeParameter) { it.typeId.typeTemplateName() } }.sorted()
    )

    override fun metaTypeRef(): MetaTypeRef {
        return TypeRef.metaTypeRefOf(name, this)
    }

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef {
        return metaTypeRef().instance(usageSite)
    }

    /**
     * If this union consists solely of concrete instantiations of a single collection type, return that single type argument.
     * Otherwise, return `null`.
     */
    fun collectionArgument(): TypeInstanceRef? {
        return types.map { (it.resolved as? CollectionType)?.argument() }.distinct().singleOrNull()
    }
}
