/*
 * Compile error naming a struct field that must be initialised at this site.
 */
package com.valrenia.npl.lang

class MissingStructFieldErrorException(
    val name: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(50, "Struct field '$name' must be initialised here", sourceInfo)
