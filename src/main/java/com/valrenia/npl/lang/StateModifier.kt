/*
 * The modifiers a state can carry: final, initial or default.
 */
package com.valrenia.npl.lang

enum class StateModifier {
    FINAL,
    INITIAL,
    DEFAULT,
}
