/*
 * Holds a transition kind, which defaults to NONE, and a list of action strings.
 */
package com.valrenia.npl.lang

data class Transition(
    val type: Type = Type.NONE,
    val actions: List<String> = emptyList(),
) {
    enum class Type {
        NONE,
        POTENTIAL,
        DEFINITE,
        INVALID,
    }
}
