/*
 * Records the name and source location belonging to an AutoTypeRef.
 */
package com.valrenia.npl.lang

data class AutoTypeRefParameters(val name: String, val sourceInfo: SourceInfo)
