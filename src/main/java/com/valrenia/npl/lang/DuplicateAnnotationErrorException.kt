/*
 * Compile error 68, raised when an annotation that is already present is applied again.
 */
package com.valrenia.npl.lang

class DuplicateAnnotationErrorException(name: String, sourceInfo: SourceInfo) : CompileErrorException(
    code = 68,
    messageText = Error.annotationAlreadyPresent(name),
    sourceInfo = sourceInfo
)
