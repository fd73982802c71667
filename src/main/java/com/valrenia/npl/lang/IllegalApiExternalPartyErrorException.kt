package com.valrenia.npl.lang

/**
 * Compile error for an illegal API external party, keeping its name.
 */
class IllegalApiExternalPartyErrorException(val name: String, sourceInfo: SourceInfo) : CompileErrorException(96, Error.illegalApiExternalParty(name), sourceInfo)
