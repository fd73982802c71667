/*
 * Compile error that names an annotation, with its message built by the unknownAnnotation helper.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class UnknownAnnotationErrorException(name: String, sourceInfo: SourceInfo) :
    CompileErrorException(65, Error.unknownAnnotation(name), sourceInfo)
