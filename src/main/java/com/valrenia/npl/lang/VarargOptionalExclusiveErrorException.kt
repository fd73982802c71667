/*
 * Raises a compile error when one parameter is marked both vararg and optional.
 */
package com.valrenia.npl.lang

class VarargOptionalExclusiveErrorException(sourceInfo: SourceInfo) :
    CompileErrorException(79, "'vararg' and 'optional' are mutually exclusive", sourceInfo)
