/*
 * Singleton built-in operator that adds no members of its own.
 */
package com.valrenia.dpl.lang

object AndOperator : BuiltinOperator()
