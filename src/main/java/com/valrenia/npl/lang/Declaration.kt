/*
 * Base for declaration statements: an identifier, template parameters that default to empty, and a
 * type that starts unknown.
 */
package com.valrenia.npl.lang

sealed class Declaration : Statement() {
    abstract val identifier: Identifier
    open val templateParameters = emptyList<Identifier>()

    open var type: TypeRef = UnknownTypeRef
}
