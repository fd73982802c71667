/*
 * Compile error with code 20 for a repeated name. The earlier location is appended only when
 * locationHint is non-null.
 */
package com.valrenia.npl.lang

class RedefinitionErrorException(
    val name: String,
    val locationHint: String? = null,
    sourceInfo: SourceInfo,
) : CompileErrorException(20, "Attempt to redefine '$name'${if (locationHint == null) "" else ", already defined at '$locationHint'"}", sourceInfo)
