/*
 * Raises a compile error when a parameter other than the last in a callable is marked vararg.
 */
package com.valrenia.npl.lang

class VarargNotTheLastArgumentErrorException(callable: String, sourceInfo: SourceInfo) :
    CompileErrorException(78, "Only the last argument can be marked 'vararg' in '$callable'", sourceInfo)
