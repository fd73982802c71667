package com.valrenia.npl.lang

/**
 * Compile error for an invalid branch, exposing the branch description.
 */
class InvalidBranchErrorException(val branchDescription: String, sourceInfo: SourceInfo) : CompileErrorException(60, Error.invalidBranch(branchDescription), sourceInfo)
