/*
 * Compile error 59 for a duplicated branch; the branch description is kept and used in the
 * message.
 */
package com.valrenia.npl.lang

class DuplicateBranchErrorException(
    val branchDescription: String,
    sourceInfo: SourceInfo
) : CompileErrorException(
    code = 59,
    messageText = Error.duplicateBranch(branchDescription),
    sourceInfo = sourceInfo
)
