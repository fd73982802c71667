package com.valrenia.dpl.lang

/**
 * Example: [a, b] becomes 'a', 'b'; an empty collection gives two quotes only.
 */
fun Collection<String>.format(): String = joinToString("', '", "'", "'")
