/*
 * Compile error with code 31 for argument type mismatches, where the private constructor takes a
 * ready message and the public ones build it from the types involved.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class ArgumentTypeErrorException private constructor(
    message: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        errorCode = 31,
        message = message,
        sourceInfo = sourceInfo,
    ) {
    /**
     * Covers a single argument, taking its message from Error.callSiteTypeMismatch.
     */
    constructor(providedType: String, targetType: String, sourceInfo: SourceInfo) :
        this(
            message = Error.callSiteTypeMismatch(providedType, targetType),
            sourceInfo = sourceInfo,
        )

    /**
     * Covers a whole argument list, formatting the provided types and adding "for name" only when
     * targetName is not null.
     */
    constructor(
        providedTypes: List<String>,
        targetName: String? = null,
        sourceInfo: SourceInfo,
    ) : this(
        "Provided argument types ${providedTypes.format()} do not match signature${targetName?.let { " for $it" } ?: ""}",
        sourceInfo,
    )
}
