/*
 * Compile error with code 40 reporting that the given name is not a resume action.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class InvalidResumeTypeErrorException(
    val name: String,
    sourceInfo: SourceInfo
) : CompileErrorException(
        40,
        Error.notAResumeAction(name),
        sourceInfo
    )
