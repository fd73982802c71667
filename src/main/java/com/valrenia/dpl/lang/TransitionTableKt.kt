/*
 * Renders a transition table as a fixed-width text grid, with a header row of column names and one
 * line per row state.
 */
@file:JvmName("TransitionTableKt")

package com.valrenia.dpl.lang

import com.google.common.collect.Table
import kotlin.math.max

fun Table<String, String, Transition>.prettyPrint(): String {
    if (columnKeySet().isEmpty()) {
        return "(empty)"
    }
    // Column names "Idle" and "Running" give max(5, 4, 7) + 1 = 8.
    val maxLength = columnKeySet().fold(5) { sz, it -> max(sz, it.length) } + 1
    val header = (
            "|".padStart(maxLength)
                    + columnKeySet().joinToString("|") {
                it.padStart(maxLength)
            }
            )
    val values = rowMap().map { (state, map) ->
        "$state|".padStart(maxLength) + map.values.joinToString("|") {
            it.toString().padStart(maxLength)
        }
    }
    return header + System.lineSeparator() + values.joinToString(System.lineSeparator())
}
