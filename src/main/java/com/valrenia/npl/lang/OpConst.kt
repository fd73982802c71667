/*
 * Holds a ready Value directly and declares no children() of its own.
 */
package com.valrenia.npl.lang

data class OpConst(val value: Value) : OpLeaf()
