/*
 * Groups local, member and global entries; each defaults to empty or a new RootPackage.
 */
package com.valrenia.dpl.lang

data class EntryContainer(
    val locals: List<Entry> = listOf(),
    val members: List<Entry> = listOf(),
    val globals: RootPackage = RootPackage(),
)
