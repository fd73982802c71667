/*
 * Raises a compile error for an else branch that can never be taken.
 */
package com.valrenia.npl.lang

class UnreachableElseBranchErrorException(sourceInfo: SourceInfo) :
    CompileErrorException(57, Error.unreachableElseBranch(), sourceInfo)
