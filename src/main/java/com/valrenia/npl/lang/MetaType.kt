/*
 * Wraps a type as a compile-time meta type; building either ref from it throws, and no value ever
 * matches it.
 */
package com.valrenia.npl.lang

class MetaType(
    val type: Type,
) : Type("Meta") {
    override fun metaTypeRef(): MetaTypeRef = throw IllegalStateException("Cannot build MetaType of MetaType")

    override fun typeInstanceRef(usageSite: SourceInfo?): TypeInstanceRef = throw IllegalStateException("Cannot instantiate meta type")

    override fun canBeGeneric() = type.canBeGeneric()

    override fun toDisplayString(): String = "Meta(${type.toDisplayString()})"

    /**
     * Meta(A) accepts Meta(B) only when A accepts B.
     */
    override fun accepts(input: Type): Boolean = input is MetaType && type.accepts(input.type)

    override fun acceptsValue(
        input: Value,
        typeMatchMode: TypeMatchMode,
    ) = false

    override fun toString() = "Meta($type)"
}
