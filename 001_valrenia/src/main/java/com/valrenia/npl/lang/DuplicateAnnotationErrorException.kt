package com.valrenia.npl.lang

class DuplicateAnnotationErrorException(name: String, sourceInfo: SourceInfo) : CompileErrorException(
    errorCode = 68,
    message = Error.annotationAlreadyPresent(name),
    sourceInfo = sourceInfo
)
