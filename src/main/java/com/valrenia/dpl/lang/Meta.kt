/*
 * Mutable bookkeeping holding transition targets, cascading targets, a marked flag and invoked
 * actions keyed by string.
 */
package com.valrenia.dpl.lang

class Meta(
    var alwaysTransitions: Boolean = false,
    val transitionsTo: MutableSet<String> = mutableSetOf(),
    val cascadingTransitionsTo: MutableSet<String> = mutableSetOf(),
    var marked: Boolean = false,
    val invokedActions: MutableMap<String, ASTNode> = mutableMapOf(),
)
