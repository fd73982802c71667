/*
 * Type reference whose real type is filled in later, and until inferType runs it takes display,
 * genericity and resolution from UnknownTypeRef.
 */
package com.valrenia.npl.lang

class AutoTypeRef(
    val parameters: AutoTypeRefParameters? = null,
) : BaseTypeRef("Auto"), TypeInstanceRef {
    constructor(name: String, sourceInfo: SourceInfo) : this(AutoTypeRefParameters(name, sourceInfo))

    // Unknown until a type has been inferred.
    var actualRef: TypeInstanceRef = UnknownTypeRef
        private set

    /**
     * A later call replaces any earlier inferred reference.
     */
    fun inferType(typeRef: TypeInstanceRef) {
        actualRef = typeRef
    }

    override fun canBeGeneric(): Boolean = actualRef.canBeGeneric()
    override fun toDisplayString(): String = actualRef.toDisplayString()

    override fun resolve(): Type {
        return actualRef.resolved
    }
}
