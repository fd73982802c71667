package com.valrenia.npl.lang

/**
 * Uses UnionType to model a union of the generic List and Set types over the same type argument.
 */
class CollectionDataType(typeArgument: TypeInstanceRef) :
    UnionType(
        typeId = TypeId.parse("Collection"),
        types = listOf(TypeRef.listValue(typeArgument), TypeRef.setValue(typeArgument)),
        typeParameters = emptyList(),
        typeArguments = listOf(typeArgument),
    ) {
    override fun metaTypeRef(): MetaTypeRef = TypeRef.collection as MetaTypeRef

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = TypeRef.collectionValue(typeArguments.single())
}
