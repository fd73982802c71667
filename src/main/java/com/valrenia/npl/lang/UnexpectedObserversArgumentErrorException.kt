/*
 * Raises a compile error when an 'observers' parameter appears where it is not allowed.
 */
package com.valrenia.npl.lang

class UnexpectedObserversArgumentErrorException(sourceInfo: SourceInfo) :
    CompileErrorException(88, "The 'observers' parameter cannot be specified here.", sourceInfo)
