package com.valrenia.npl.lang

class DuplicateElseBranchErrorException(sourceInfo: SourceInfo) : CompileErrorException(
    errorCode = 56,
    message = Error.duplicateElseBranch(),
    sourceInfo = sourceInfo
)
