/*
 * Compile error with code 83, its message built from the declaration name by
 * Error.publicReturnTypeContainsParty.
 */
package com.valrenia.npl.lang

internal class ReturnTypeContainsPartyErrorException(
    declarationName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(83, Error.publicReturnTypeContainsParty(declarationName), sourceInfo)
