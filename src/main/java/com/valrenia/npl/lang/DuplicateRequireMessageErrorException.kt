/*
 * Compile error 61 for a repeated require message; its text goes into the error.
 */
package com.valrenia.npl.lang

class DuplicateRequireMessageErrorException(
    msg: String,
    sourceInfo: SourceInfo
) : CompileErrorException(
    code = 61,
    messageText = Error.duplicateRequireMessage(msg),
    sourceInfo = sourceInfo
)
