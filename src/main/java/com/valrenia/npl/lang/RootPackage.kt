/*
 * Holds the root of the package tree, a package with an empty name.
 */
package com.valrenia.npl.lang

class RootPackage {
    val root: Package = Package("")
}
