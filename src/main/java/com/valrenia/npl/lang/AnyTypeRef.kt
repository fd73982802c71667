/*
 * Single shared reference to the Any type that serves as both instance and meta reference and
 * always resolves to AnyType.
 */
package com.valrenia.npl.lang

object AnyTypeRef : BaseTypeRef("Any"), TypeInstanceRef, MetaTypeRef {
    override fun toDisplayString(): String {
        return "Any"
    }

    override fun resolve(): AnyType = AnyType

    override val actualType: AnyType = AnyType

    override fun canBeGeneric(): Boolean {
        return false
    }

    /**
     * Always throws, so Any cannot be turned into an instance reference.
     */
    override fun instance(usageSite: SourceInfo?): TypeInstanceRef {
        throw createInstanceException(name, usageSite, "Cannot instantiate type $this")
    }

    override fun toString(): String = "AnyTypeRef"
    override fun hashCode(): Int = 1618291137
    override fun equals(other: Any?): Boolean = this === other || other is AnyTypeRef
}
