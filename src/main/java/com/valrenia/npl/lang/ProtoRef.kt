/*
 * Type reference that only names a prototype. Its name is the prototype id string, and it is
 * parsed through the cache as the object is built, so an invalid id fails at construction.
 */
package com.valrenia.npl.lang

data class ProtoRef(override val name: String) : BaseTypeRef(name), TypeInstanceRef {
    constructor(protoId: ProtoId) : this(protoId.toString())
    constructor(type: Type) : this(type.typeId)

    val prototypeId = name

    /**
     * The parsed form of [prototypeId].
     */
    val protoId = ProtoId.parse(prototypeId)

    override fun toDisplayString() = prototypeId

    // A ProtoRef only names a prototype, so it can not be resolved to any Type on its own
    override fun resolve(): Nothing = throw IllegalStateException("ProtoRef is a bad reference, use kernel to resolve")

    override fun canBeGeneric(): Boolean = true
}
