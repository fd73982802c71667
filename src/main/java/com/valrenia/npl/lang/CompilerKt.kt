/*
 * Splits the prototypes into two groups: those from user sources, kept as a live Guava filtered
 * view of the given map, and a copied list of standard library prototypes.
 */
package com.valrenia.npl.lang

import com.google.common.collect.Multimap
import com.google.common.collect.Multimaps
import java.net.URL

internal fun createPrototypes(
    map: Multimap<URL, Proto<Type>>,
    isInStdlib: (URL) -> Boolean,
): Prototypes {
    val prototypesStdlib: Multimap<URL, Proto<Type>> =
        Multimaps.filterKeys(map) { k -> isInStdlib(k) }
    val prototypesFromSources: Multimap<URL, Proto<Type>> =
        Multimaps.filterKeys(map) { k -> !isInStdlib(k) }

    return Prototypes(prototypesFromSources, prototypesStdlib.values().toList())
}
