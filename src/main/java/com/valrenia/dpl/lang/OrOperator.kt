/*
 * Singleton BuiltinOperator with no members of its own.
 */
package com.valrenia.dpl.lang

object OrOperator : BuiltinOperator()
