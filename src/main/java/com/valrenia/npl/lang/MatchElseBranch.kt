/*
 * Else branch of a match, with only a right-hand side.
 */
package com.valrenia.npl.lang

class MatchElseBranch(right: Expr) : MatchBranch(right)
