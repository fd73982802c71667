package com.valrenia.npl.lang

/**
 * Compile error when the named item is not a resume action.
 */
class InvalidResumeTypeErrorException(val name: String, sourceInfo: SourceInfo) : CompileErrorException(40, Error.notAResumeAction(name), sourceInfo)
