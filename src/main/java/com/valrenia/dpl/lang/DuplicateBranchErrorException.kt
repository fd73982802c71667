/*
 * Compile error 59 keeping the branch description as a property, with its message from
 * Error.duplicateBranch.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class DuplicateBranchErrorException(val branchDescription: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        59,
        Error.duplicateBranch(branchDescription),
        sourceInfo
    )
