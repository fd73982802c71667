package com.valrenia.npl.lang

/**
 * Compile error when the number of states marked initial is not one.
 */
class InitialStateCardinalityErrorException(sourceInfo: SourceInfo) : CompileErrorException(19, "Exactly one protocol state must be marked initial", sourceInfo)
