/*
 * Compile error reporting that a return statement is missing.
 */
package com.valrenia.npl.lang

class MissingReturnErrorException(sourceInfo: SourceInfo) : CompileErrorException(15, Error.missingReturnStatement(), sourceInfo)
