/*
 * One shared reference serves UnknownType as both an instance type and a meta type, so an
 * unresolved type flows through either role.
 */
package com.valrenia.npl.lang

/**
 * Reference to [UnknownType], used for types which cannot be resolved.
 */
data object UnknownTypeRef : BaseTypeRef(UnknownType.name), TypeInstanceRef, MetaTypeRef {
    override fun toDisplayString(): String = UnknownType.toDisplayString()

    override fun resolve(): UnknownType {
        return UnknownType
    }

    override val actualType: Type = UnknownType

    /**
     * Unlike UnknownType, whose canBeGeneric returns true, this reference returns false.
     */
    override fun canBeGeneric(): Boolean {
        return false
    }

    /**
     * Returns itself, so instantiating never creates a new reference.
     */
    override fun instance(usageSite: SourceInfo?): UnknownTypeRef {
        return this
    }
}
