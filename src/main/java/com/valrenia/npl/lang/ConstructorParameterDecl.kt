/*
 * Declares one constructor parameter, taking its name from the wrapped typed identifier.
 */
package com.valrenia.npl.lang

data class ConstructorParameterDecl(val typedIdentifier: TypedIdentifier) : Declaration() {
    override val identifier = typedIdentifier.identifier

    override fun children() = listOf(typedIdentifier)
}
