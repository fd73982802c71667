/*
 * Holds local entries, member entries and global packages, each empty by default.
 */
package com.valrenia.npl.lang

data class EntryContainer(
    val locals: List<Entry> = emptyList(),
    val members: List<Entry> = emptyList(),
    val globals: RootPackage = RootPackage(),
)
