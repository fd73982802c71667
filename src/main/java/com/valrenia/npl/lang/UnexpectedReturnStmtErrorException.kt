/*
 * Raises a compile error for a return statement in a place that does not accept one.
 */
package com.valrenia.npl.lang

class UnexpectedReturnStmtErrorException(sourceInfo: SourceInfo) :
    CompileErrorException(13, Error.unexpectedReturnStatement(), sourceInfo)
