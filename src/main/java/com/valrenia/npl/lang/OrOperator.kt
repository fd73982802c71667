/*
 * Singleton builtin operator that adds no members of its own.
 */
package com.valrenia.npl.lang

object OrOperator : BuiltinOperator()
