/*
 * Three modifier constants: FINAL, INITIAL and DEFAULT.
 */
package com.valrenia.dpl.lang

enum class StateModifier {
    FINAL,
    INITIAL,
    DEFAULT,
}
