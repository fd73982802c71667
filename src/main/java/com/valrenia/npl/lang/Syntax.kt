/*
 * Turns an optional node or an optional node list into a list, which is empty when null.
 */
package com.valrenia.npl.lang

internal fun <T : ASTNode> listOfOption(node: T?): List<T> {
    return node?.let(::listOf) ?: listOf()
}

@Suppress("kotlin:S6613")
internal fun <T : ASTNode> listOfOption(node: List<T>?): List<T> {
    return node ?: listOf()
}
