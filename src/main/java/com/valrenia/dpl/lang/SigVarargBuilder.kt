/*
 * Singleton VarargBuilder, built with true as its only argument.
 */
package com.valrenia.dpl.lang

object SigVarargBuilder : VarargBuilder(true)
