/*
 * An Op node holding only a string key, extending OpLeaf rather than listing any child ops.
 */
package com.valrenia.npl.lang

data class OpLoad(val key: String) : OpLeaf()
