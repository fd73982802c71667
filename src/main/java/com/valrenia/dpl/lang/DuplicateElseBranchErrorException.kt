/*
 * Compile error 56 with a fixed Error.duplicateElseBranch message and only a location.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class DuplicateElseBranchErrorException(sourceInfo: SourceInfo) :
    CompileErrorException(56, Error.duplicateElseBranch(), sourceInfo)
