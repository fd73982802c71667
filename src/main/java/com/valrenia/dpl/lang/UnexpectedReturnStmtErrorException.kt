/*
 * Compile error built from the unexpectedReturnStatement message helper and a source location.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class UnexpectedReturnStmtErrorException(sourceInfo: SourceInfo) : CompileErrorException(
    13,
    Error.unexpectedReturnStatement(),
    sourceInfo,
)
