/*
 * Compile error 66, raised when an annotation is placed on an element it does not support.
 */
package com.valrenia.npl.lang

class AnnotationNotSupportedOnElementErrorException(
    name: String,
    elementName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
    66,
    Error.annotationElementNotSupported(name, elementName),
    sourceInfo,
)
