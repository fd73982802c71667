/*
 * Keeps a package tree with slash-separated qualified names; each package records declared types
 * by simple name. declareSymbol stores them, getSymbol and getEntries read them back.
 */
package com.valrenia.npl.lang

class Package(
    val qualifiedName: String,
) {
    private val packages = mutableMapOf<String, Package>()
    private val typeReferences = mutableMapOf<String, MutableList<TypeReference>>()

    /**
     * Creates each child once; the root's empty name makes child "a" named "a", and "a" makes "b"
     * named "a/b".
     */
    fun getSubpackage(name: String) =
        packages.computeIfAbsent(name) { Package(if (qualifiedName.isEmpty()) name else "$qualifiedName/$name") }

    /**
     * Preorder walk: this package first, then each subtree in insertion order.
     */
    fun getSubpackages(): List<Package> = listOf(this) + packages.values.flatMap { it.getSubpackages() }

    data class TypeReference(
        val simpleName: String,
        val metaTypeRef: DirectMetaTypeRef,
        val traits: TypeTraits,
        val sourceInfo: SourceInfo,
    )

    fun getEntries(): List<Entry> =
        typeReferences.values.flatten().map {
            Entry(
                name = it.simpleName,
                qualifiedPath = qualifiedName,
                type = it.metaTypeRef as TypeRef,
                info = it.sourceInfo,
                typeTraits = it.traits,
            )
        }

    /**
     * Tagger runs on the fully qualified name once for the type and once per type parameter;
     * redeclaring a name appends a second reference.
     */
    fun declareSymbol(
        name: String,
        tagger: (String) -> String,
        sourceInfo: SourceInfo,
        typeTraits: TypeTraits,
        typeParameters: List<String>,
    ) = run {
        val fqn = if (qualifiedName.isEmpty()) name else "$qualifiedName/$name"
        val tag = tagger(fqn)
        val typeParameterTags = typeParameters.map { TypeParameter(tagger(fqn), it) }
        val metaTypeRef = DirectMetaTypeRef(tag, UnknownType, typeParameterTags)
        typeReferences.getOrPut(name) { mutableListOf() }
            .add(TypeReference(name, metaTypeRef, typeTraits, sourceInfo))
        metaTypeRef
    }

    /**
     * Unknown names give an empty list.
     */
    fun getSymbol(name: String) = typeReferences[name] ?: emptyList()
}
