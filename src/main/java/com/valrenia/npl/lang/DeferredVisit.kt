/*
 * Binds a deferred context to the closure that is to run for it.
 */
package com.valrenia.npl.lang

data class DeferredVisit(val context: DeferredContext, val thunk: () -> Unit)
