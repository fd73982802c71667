/*
 * Compile error 68, its message built by Error.annotationAlreadyPresent from the name.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class DuplicateAnnotationErrorException(name: String, sourceInfo: SourceInfo) :
    CompileErrorException(68, Error.annotationAlreadyPresent(name), sourceInfo)
