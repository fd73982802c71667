/*
 * Compile error with code 45 that carries the fixed missing-deadline message and the given source
 * position.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class MissingDeadlineErrorException(
    sourceInfo: SourceInfo,
) : CompileErrorException(
        errorCode = 45,
        message = Error.missingDeadline(),
        sourceInfo = sourceInfo,
    )
