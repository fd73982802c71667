/*
 * Declares a stateless singleton BuiltinOperator with no members of its own.
 */
package com.valrenia.dpl.lang

object NotEqualsOperator : BuiltinOperator()
