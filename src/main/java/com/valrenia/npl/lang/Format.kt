package com.valrenia.npl.lang

/**
 * Example: [a, b] becomes 'a', 'b'; an empty collection gives two quotes only.
 */
fun Collection<String>.format(): String = joinToString("', '", "'", "'")

@JvmName("formatItems")
fun format(items: Collection<String>): String = items.format()

/**
 * Example: {issuer=[a, b]} becomes issuer: 'a', 'b'.
 */
fun Map<String, Set<String>>.format(): String = entries.joinToString("; ") { "${it.key}: ${it.value.format()}" }

// Joins the non-zero entries as value followed by key, separated by spaces.
fun printNonZero(map: Map<String, Number>): String {
    // For example, a map of 2 to "d" and 0 to "h" prints "2d", and an empty or all-zero map prints
    // an empty string.
    return map.mapNotNull { if (it.value.toLong() != 0L) "${it.value}${it.key}" else null }.joinToString(" ") { it }
}
