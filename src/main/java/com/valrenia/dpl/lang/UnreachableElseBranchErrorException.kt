/*
 * Compile error about an else branch, with its message from the unreachableElseBranch helper.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class UnreachableElseBranchErrorException(sourceInfo: SourceInfo) :
    CompileErrorException(57, Error.unreachableElseBranch(), sourceInfo)
