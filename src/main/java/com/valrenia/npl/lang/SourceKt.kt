/*
 * Helpers that turn a character index into a 1-based line or column and cut substrings.
 */
@file:JvmName("SourceKt")

package com.valrenia.npl.lang

internal fun String.calculateLine(ix: Int): Int = substring(0, ix).count { it == '\n' } + 1

/**
 * In "ab\ncd", index 4 gives 4 - 2 = 2; on the first line lastIndexOf returns -1, so the column is
 * ix + 1.
 */
internal fun String.calculateColumn(ix: Int): Int = ix - lastIndexOf('\n', ix - 1)

internal fun String.snippet(from: Int, to: Int): String = substring(from, to)
