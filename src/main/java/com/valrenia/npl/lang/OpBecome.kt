/*
 * Carries only a target state name and declares no children() of its own.
 */
package com.valrenia.npl.lang

data class OpBecome(val state: String) : OpLeaf()
