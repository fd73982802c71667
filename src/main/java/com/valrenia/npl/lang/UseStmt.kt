/*
 * A header statement naming a qualified path; its children are exactly its identifier segments, in
 * order.
 */
package com.valrenia.npl.lang

data class UseStmt(val qualifiedName: List<Identifier>) : HeaderStatement() {
    override fun children(): List<Identifier> {
        return qualifiedName
    }
}
