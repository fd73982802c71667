/*
 * Sealed contract for loaders that need no configuration. Its default load supplies an empty
 * source list.
 */
package com.valrenia.npl.contrib

import com.valrenia.npl.lang.Source

sealed interface NplNativeContribLoader {
    /**
     * Returns a list of sources to load.
     */
    fun load(): List<Source> = listOf()
}
