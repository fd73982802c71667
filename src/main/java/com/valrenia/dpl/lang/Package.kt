/*
 * Package tree: subpackages are created lazily by name and symbols are declared as TypeRefs;
 * qualified names join parent and child with '/', so 'a' then 'b' gives 'a/b', or use the bare
 * name under an empty root.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class Package(val qualifiedName: String) {
    private val packages = mutableMapOf<String, Package>()

    private val typeRefs = mutableListOf<TypeRef>()

    private val typeRefMap = mutableMapOf<String, TypeRef>()

    fun getSubpackage(name: String): Package {
        // computeIfAbsent builds each subpackage once, so later lookups return the same instance.
        return packages.computeIfAbsent(name) {
            Package(if (qualifiedName.isEmpty()) name else "$qualifiedName/$name")
        }
    }

    val subpackages: Collection<Package>
        get() = packages.values

    val entries: List<Entry>
        get() = typeRefs.map { Entry(it.simpleName, qualifiedName, it, it.sourceInfo, library = false) }

    fun declareSymbol(name: String, sourceInfo: SourceInfo): TypeRef {
        val ref = TypeRef(
            simpleName = name,
            qualifiedName = if (qualifiedName.isEmpty()) name else "$qualifiedName/$name",
            sourceInfo = sourceInfo,
        )
        typeRefs.add(ref)
        // Redeclaring a name replaces the map entry, but the list keeps both refs, so entries
        // shows both.
        typeRefMap[name] = ref
        return ref
    }

    fun getSymbol(name: String): TypeRef? {
        return typeRefMap[name]
    }
}
