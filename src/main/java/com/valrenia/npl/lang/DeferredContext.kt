/*
 * Pairs a name with the source location of deferred work.
 */
package com.valrenia.npl.lang

data class DeferredContext(val name: String, val sourceInfo: SourceInfo)
