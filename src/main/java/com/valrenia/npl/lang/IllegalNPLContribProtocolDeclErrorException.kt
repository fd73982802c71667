package com.valrenia.npl.lang

/**
 * Compile error for an illegal NPLContrib protocol declaration, built from its name.
 */
class IllegalNPLContribProtocolDeclErrorException(name: String, sourceInfo: SourceInfo) : CompileErrorException(97, Error.illegalNplContribProtocolDecl(name), sourceInfo)
