/*
 * Compile error with code 46 that carries the fixed missing-else-branch message and the given
 * source position.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class MissingElseBranchErrorException(
    sourceInfo: SourceInfo,
) : CompileErrorException(
        errorCode = 46,
        message = Error.missingElseBranch(),
        sourceInfo = sourceInfo,
    )
