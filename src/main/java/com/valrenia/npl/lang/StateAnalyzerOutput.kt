/*
 * Holds the state analysis result for one protocol: its transition table and its initial, final,
 * unreachable and effectively final state names.
 */
package com.valrenia.npl.lang

import com.google.common.collect.Table

data class StateAnalyzerOutput(
    val transitionTable: Table<String, String, Transition>,
    val initialState: String,
    val finalStates: Set<String>,
    val unreachableStates: Set<String>,
    val effectivelyFinal: Set<String>,
)
