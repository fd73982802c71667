/*
 * Defines a file-private bind name for match expressions.
 */
package com.valrenia.dpl.lang

/**
 * Evaluates to "$_matchExpr", because ${'$'} inserts a literal dollar sign.
 */
private const val name_match_expression_bind: String = "${'$'}_matchExpr"
