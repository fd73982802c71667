/*
 * Symbol-table entry with name, namespace, type and source info, plus two checks that compare it
 * to an earlier entry and return a RedefinitionErrorException on a clash or null otherwise.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

data class Entry(
    val name: String,
    val namespace: String,
    val type: TypeOrTypeRef,
    val info: SourceInfo = SourceInfo.EMPTY,
    val mutable: Boolean = true,
    val canBeShadowed: Boolean = true,
) {
    fun location() = "${info.location}:${info.line}"

    /**
     * Refused when the old entry cannot be shadowed, reported at "<builtin>", or when a non-meta
     * type would hide a MetaType entry.
     */
    fun checkShadowing(oldEntry: Entry?): RedefinitionErrorException? {
        return when {
            oldEntry == null -> null
            !oldEntry.canBeShadowed -> RedefinitionErrorException(name, "<builtin>", info)
            oldEntry.type is MetaType && type !is MetaType ->
                RedefinitionErrorException(name, oldEntry.location(), info)

            else -> null
        }
    }

    /**
     * Data-class equality lets an identical re-registration pass; a different entry passes only
     * when it moves from another namespace into allowedNamespace.
     */
    fun checkRedefinition(oldEntry: Entry?, allowedNamespace: String?): RedefinitionErrorException? {
        return if (oldEntry == null || oldEntry == this) {
            // New entry or an identical one
            null
        } else if (oldEntry.namespace != namespace && namespace == allowedNamespace) {
            // Redefinition from another namespace into the allowed namespace
            null
        } else {
            RedefinitionErrorException(name, oldEntry.location(), info)
        }
    }
}
