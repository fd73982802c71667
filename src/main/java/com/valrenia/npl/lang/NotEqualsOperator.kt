/*
 * Singleton BuiltinOperator with no members of its own; it is told apart only by its object
 * identity.
 */
package com.valrenia.npl.lang

object NotEqualsOperator : BuiltinOperator()
