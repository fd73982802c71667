/*
 * Compile error reporting a missing else branch at the given source location.
 */
package com.valrenia.npl.lang

class MissingElseBranchErrorException(sourceInfo: SourceInfo) : CompileErrorException(
    46,
    Error.missingElseBranch(),
    sourceInfo,
)
