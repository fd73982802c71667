/*
 * Holds a state's name and whether it is final.
 */
package com.valrenia.npl.lang

class State(val name: String, val `final`: Boolean)
