/*
 * Compile error with code 60 that keeps the branch description for its message.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class InvalidBranchErrorException(
    val branchDescription: String,
    sourceInfo: SourceInfo
) : CompileErrorException(
        60,
        Error.invalidBranch(branchDescription),
        sourceInfo
    )
