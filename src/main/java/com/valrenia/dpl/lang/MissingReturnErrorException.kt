/*
 * Compile error with code 15 that carries the fixed missing-return message and the given source
 * position.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class MissingReturnErrorException(
    sourceInfo: SourceInfo,
) : CompileErrorException(
        errorCode = 15,
        message = Error.missingReturnStatement(),
        sourceInfo = sourceInfo,
    )
