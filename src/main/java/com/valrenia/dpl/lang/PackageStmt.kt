/*
 * Holds a header package declaration whose child nodes are its name segments, in order.
 */
package com.valrenia.dpl.lang

data class PackageStmt(val qualifiedName: List<Identifier>) : HeaderStatement() {
    override fun children() = qualifiedName
}
