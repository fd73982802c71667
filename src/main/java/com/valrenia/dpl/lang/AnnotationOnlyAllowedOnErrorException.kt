/*
 * Compile error with code 67, reporting an annotation name together with the list of places it is
 * allowed on.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class AnnotationOnlyAllowedOnErrorException(
    name: String,
    allowedOn: List<String>,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        errorCode = 67,
        message = Error.annotationOnlyAllowedOn(name, allowedOn),
        sourceInfo = sourceInfo,
    )
