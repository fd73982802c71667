/*
 * Compile error 92, raised when a name is rejected as an enum variant.
 */
package com.valrenia.npl.lang

class ForbiddenEnumVariantNameException(
    name: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(92, "'$name' is not allowed as an enum variant name", sourceInfo)
