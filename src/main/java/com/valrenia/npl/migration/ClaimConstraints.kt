/*
 * Entity and access constraints, each mapping a string key to a string set; access defaults to
 * empty.
 */
package com.valrenia.npl.migration

data class ClaimConstraints(
    val entity: Map<String, Set<String>>,
    val access: Map<String, Set<String>> = emptyMap(),
)
