/*
 * Single shared VarargBuilder instance, built with the argument false.
 */
package com.valrenia.dpl.lang

internal object TypeVarargBuilder : VarargBuilder(false)
