/*
 * The union of several type references as a compound type, shown with its members joined by " | ".
 */
package com.valrenia.npl.lang

class DisjointType(types: List<TypeInstanceRef>) : CompoundType(name = "DisjointType", types = types) {
    /**
     * A union has no meta type, so asking for one always throws.
     */
    override fun metaTypeRef(): MetaTypeRef =
        throw NotImplementedError("DisjointType($types) does not have a meta type")

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = DisjointTypeRef(types)

    override fun toDisplayString(): String {
        return types.joinToString(separator = " | ") { it.toDisplayString() }
    }
}
