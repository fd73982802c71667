package com.valrenia.dpl.lang

/**
 * Immutable named state with a flag saying whether it is final.
 */
class State(val name: String, val final: Boolean)
