/*
 * Resolves a qualified name by walking subpackages from the unnamed root, then looking up the last
 * segment there.
 */
package com.valrenia.dpl.lang

class RootPackage {
    val root = Package("")

    /**
     * An empty name list makes last() throw NoSuchElementException.
     */
    fun getSymbol(qualifiedName: List<String>): TypeRef? {
        val packageScope =
            qualifiedName.dropLast(1).fold(root) { packageScope, name -> packageScope.getSubpackage(name) }

        return packageScope.getSymbol(qualifiedName.last())
    }
}
