package com.valrenia.npl.lang

class DuplicateBranchErrorException(
    val branchDescription: String,
    sourceInfo: SourceInfo
) : CompileErrorException(
    errorCode = 59,
    message = Error.duplicateBranch(branchDescription),
    sourceInfo = sourceInfo
)
