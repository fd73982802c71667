package com.valrenia.npl.lang

import com.google.common.collect.Multimap
import com.valrenia.npl.lang.runtime.builtins.Builtins

/**
 * The entry itself is excluded, so a declaration found by its own lookup is never reported as
 * shadowing itself.
 */
private fun Entry.shadowingCandidates(lookupScope: Scope) = lookupScope.lookupAll(name).filter { it != this }

private fun Entry.redefinitionCandidates(entryMap: Multimap<String, Entry>) = entryMap[name].filter { it != this }

/**
 * Checks this entry for shadowing of entries visible in [lookupScope] and for redefinition of entries in [entryMap].
 */
fun Entry.checkConflicts(
    lookupScope: Scope,
    entryMap: Multimap<String, Entry>,
) {
    // Shadowing is checked before redefinition; both run for every candidate rather than stopping
    // at the first conflict.
    shadowingCandidates(lookupScope).forEach { checkShadowing(it, Builtins.nonStandardIntrinsicTypes) }
    redefinitionCandidates(entryMap).forEach { checkRedefinition(it) }
}
