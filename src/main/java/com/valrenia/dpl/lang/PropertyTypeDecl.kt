package com.valrenia.dpl.lang

/** A property within a protocol or object declaration */
public data class PropertyTypeDecl(public val public: Boolean, public val typedIdentifier: TypedIdentifier) : Expr() {
    /**
     * Declaring a property is never a side effect; only its children carry behaviour.
     */
    override val hasSideEffects: Boolean = false

    override fun children(): List<TypedIdentifier> {
        return listOf(typedIdentifier)
    }
}
