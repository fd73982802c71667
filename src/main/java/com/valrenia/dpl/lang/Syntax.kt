/*
 * Private helpers that turn an optional node, or an optional node list, into a plain list that is
 * empty on null.
 */
package com.valrenia.dpl.lang

private fun <T : ASTNode> listOfOption(node: T?): List<T> =
    if (node != null) {
        listOf(node)
    } else {
        emptyList()
    }

/**
 * A non-null list is returned as the same instance, not copied.
 */
private fun <T : ASTNode> listOfOption(node: List<T>?): List<T> =
    if (node != null) {
        node
    } else {
        emptyList()
    }
