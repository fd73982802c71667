/*
 * Sealed statement base whose subclasses must declare their side-effect and localized side-effect
 * flags.
 */
package com.valrenia.npl.lang

sealed class Binding: Statement() {
    abstract val producesSideEffects: Boolean
    abstract val producesLocalizedSideEffects: Boolean
}
