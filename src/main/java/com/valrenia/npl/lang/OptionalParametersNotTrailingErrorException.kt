/*
 * Compile error 77 whose message names the callable with a misplaced optional parameter.
 */
package com.valrenia.npl.lang

class OptionalParametersNotTrailingErrorException(
    callable: String,
    sourceInfo: SourceInfo
) : CompileErrorException(
    77,
    "Only the trailing parameters can be marked 'optional' in '$callable'",
    sourceInfo
)
