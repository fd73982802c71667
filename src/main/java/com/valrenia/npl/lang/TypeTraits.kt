/*
 * Holds flags for a declared name; each defaults to false except mutable and canBeShadowed, which
 * default to true.
 */
package com.valrenia.npl.lang

/**
 * producesSideEffects is the only var, so it can change after construction.
 */
data class TypeTraits(
    val isMember: Boolean = false,
    val isConstant: Boolean = false,
    val isOperator: Boolean = false,
    val isBuiltin: Boolean = false,
    val mutable: Boolean = true,
    val canBeShadowed: Boolean = true,
    val isReceiverSyntax: Boolean = false,
    val isDeprecated: Boolean = false,
    val isExperimental: Boolean = false,
    val isProtocolDecl: Boolean = false,
    val isTypedIdentifier: Boolean = false,
    val deprecatedMessage: String? = null,
    val experimentalMessage: String? = null,
    var producesSideEffects: Boolean = false,
)
