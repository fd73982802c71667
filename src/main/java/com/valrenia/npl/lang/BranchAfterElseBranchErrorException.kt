/*
 * Compile error 58 for a branch that follows an else branch, with its message taken from Error.
 */
package com.valrenia.npl.lang

class BranchAfterElseBranchErrorException(
    val branchDescription: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        58,
        Error.branchAfterElseBranch(branchDescription),
        sourceInfo,
    )
