package com.valrenia.npl.lang

class DuplicateRequireMessageErrorException(
    msg: String,
    sourceInfo: SourceInfo
) : CompileErrorException(
    errorCode = 61,
    message = Error.duplicateRequireMessage(msg),
    sourceInfo = sourceInfo
)
