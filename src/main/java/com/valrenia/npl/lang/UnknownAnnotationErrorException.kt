/*
 * Raises a compile error naming an annotation that is not recognized.
 */
package com.valrenia.npl.lang

class UnknownAnnotationErrorException(name: String, sourceInfo: SourceInfo) :
    CompileErrorException(65, Error.unknownAnnotation(name), sourceInfo)
