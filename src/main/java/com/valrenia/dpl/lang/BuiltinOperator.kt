/*
 * Sealed operator base, so all its subclasses share this package and module.
 */
package com.valrenia.dpl.lang

sealed class BuiltinOperator : Operator()
