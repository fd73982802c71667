/*
 * Sealed root of the operation nodes; each node reports its direct child operations through
 * children().
 */
package com.valrenia.npl.lang

sealed class Op {
    abstract fun children(): List<Op>
}
