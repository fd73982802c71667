/*
 * Compile error reporting a missing deadline at the given source location.
 */
package com.valrenia.npl.lang

class MissingDeadlineErrorException(sourceInfo: SourceInfo) : CompileErrorException(
    45,
    Error.missingDeadline(),
    sourceInfo,
)
