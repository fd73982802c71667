/*
 * Compile error 58 for a branch that follows an else branch; its message is built from the branch
 * description.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class BranchAfterElseBranchErrorException(
    val branchDescription: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        58,
        Error.branchAfterElseBranch(branchDescription),
        sourceInfo,
    )
