/*
 * Compile error 43, reporting an assignment to the named constant.
 */
package com.valrenia.npl.lang

class ConstReassignmentErrorException(name: String, sourceInfo: SourceInfo) : CompileErrorException(43, Error.reassigningConstant(name), sourceInfo)
