package com.valrenia.npl.lang

class ArgumentTypeErrorException private constructor(message: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        31,
        message,
        sourceInfo,
    ) {
    /**
     * Types do not match.
     * @param providedType The provided type
     * @param targetType The target type
     */
    constructor(providedType: String, targetType: String, sourceInfo: SourceInfo) :
        this(Error.callSiteTypeMismatch(targetType, providedType), sourceInfo)

    /**
     * List of provided types does not match callable signature
     *
     * @param providedTypes List of provided types
     * @param targetName The name of the callable
     */
    constructor(providedTypes: List<String>, targetName: String? = null, sourceInfo: SourceInfo) :
        this(
            message = "Provided argument types ${format(providedTypes)} do not match signature${
                when {
                    targetName != null -> " for $targetName"
                    else -> ""
                }
            }",
            sourceInfo,
        )
}
