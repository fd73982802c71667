/*
 * Singleton builtin operator for equality, with no members of its own.
 */
package com.valrenia.npl.lang

object EqualsOperator : BuiltinOperator()
