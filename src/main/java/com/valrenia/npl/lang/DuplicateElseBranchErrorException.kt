/*
 * Compile error 56, reported when more than one else branch appears.
 */
package com.valrenia.npl.lang

class DuplicateElseBranchErrorException(sourceInfo: SourceInfo) : CompileErrorException(
    code = 56,
    messageText = Error.duplicateElseBranch(),
    sourceInfo = sourceInfo
)
