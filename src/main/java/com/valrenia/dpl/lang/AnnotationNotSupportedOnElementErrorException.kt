/*
 * Compile error with code 66, raised when an annotation is used on an element that does not
 * support it.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class AnnotationNotSupportedOnElementErrorException(
    name: String,
    elementName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        errorCode = 66,
        message = Error.annotationElementNotSupported(name, elementName),
        sourceInfo = sourceInfo,
    )
