/*
 * Compile error 67, raised when an annotation appears outside its listed allowed elements.
 */
package com.valrenia.npl.lang

class AnnotationOnlyAllowedOnErrorException(
    name: String,
    allowedOn: List<String>,
    sourceInfo: SourceInfo,
) : CompileErrorException(
    67,
    Error.annotationOnlyAllowedOn(name, allowedOn),
    sourceInfo,
)
