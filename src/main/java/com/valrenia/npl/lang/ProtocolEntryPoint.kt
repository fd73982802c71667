/*
 * Pairs a syntax node with the state identifiers linked to it.
 */
package com.valrenia.npl.lang

internal data class ProtocolEntryPoint(
    val node: ASTNode,
    val states: List<Identifier>,
)
