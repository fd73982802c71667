/*
 * Stateless singleton loader that keeps the interface default, so it always loads no sources.
 */
package com.valrenia.npl.contrib

data object EmptyNplNativeContribLoader : NplNativeContribLoader {
    override fun toString(): String {
        return "EmptyNplNativeContribLoader"
    }
}
