package com.valrenia.npl.lang

/**
 * Compile error for an illegal member assignment, keeping the member name.
 */
class IllegalMemberAssignmentErrorException(val name: String, sourceInfo: SourceInfo) : CompileErrorException(95, Error.illegalMemberAssignment(name), sourceInfo)
