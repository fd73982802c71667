/*
 * Sealed root for the built-in operators, so subclasses must be in this package and module.
 */
package com.valrenia.npl.lang

sealed class BuiltinOperator : Operator()
