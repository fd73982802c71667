package com.valrenia.npl.lang

import com.google.common.collect.Multimap
import java.net.URL

/**
 * Prototypes from sources and from the standard library.
 */
data class Prototypes(
    val fromSourcesMap: Multimap<URL, Proto<Type>>,
    val stdlib: List<Proto<Type>>,
) {
    /**
     * Flattens all per-URL prototypes; duplicates across URLs are kept.
     */
    val fromSources: List<Proto<Type>> = fromSourcesMap.values().toList()
    /**
     * Source prototypes come before standard library ones.
     */
    val all: List<Proto<Type>> = fromSources + stdlib
}
