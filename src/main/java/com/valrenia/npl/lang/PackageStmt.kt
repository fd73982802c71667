/*
 * Header statement naming the package; the parts of its qualified name are its only children.
 */
package com.valrenia.npl.lang

data class PackageStmt(val qualifiedName: List<Identifier>) :
    HeaderStatement() {
    override fun children(): List<Identifier> = qualifiedName
}
