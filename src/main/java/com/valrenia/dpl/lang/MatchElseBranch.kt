/*
 * The fallback match branch, holding only a right-hand expression and no condition.
 */
package com.valrenia.dpl.lang

class MatchElseBranch(
    right: Expr,
) : MatchBranch(right)
