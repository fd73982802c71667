/*
 * Singleton node with no children, so a tree walk stops here.
 */
package com.valrenia.npl.lang

object OpSelf : Op() {
    override fun children() = emptyList<Op>()
}
