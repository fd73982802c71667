/*
 * Mutable record of analysis facts: direct and cascading transition targets, a marked flag,
 * invoked actions by name, emitted notifications.
 */
package com.valrenia.npl.lang

class Meta(
    var alwaysTransitions: Boolean = false,
    val transitionsTo: MutableSet<String> = mutableSetOf(),
    val cascadingTransitionsTo: MutableSet<String> = mutableSetOf(),
    var marked: Boolean = false,
    val invokedActions: MutableMap<String, ASTNode> = mutableMapOf(),
    val emittedNotifies: MutableSet<String> = mutableSetOf(),
)
