/*
 * Singleton BuiltinOperator that adds nothing to its base class.
 */
package com.valrenia.dpl.lang

object EqualsOperator : BuiltinOperator()
