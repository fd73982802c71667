/*
 * Declares AndOperator as a singleton BuiltinOperator with no members of its own.
 */
package com.valrenia.npl.lang

object AndOperator : BuiltinOperator()
