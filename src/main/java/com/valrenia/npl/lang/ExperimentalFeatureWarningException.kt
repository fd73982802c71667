/*
 * Compile warning that a type id is experimental, with an optional extra message.
 */
package com.valrenia.npl.lang

class ExperimentalFeatureWarningException(
    sourceInfo: SourceInfo,
    typeId: String,
    message: String? = null,
) : CompileWarningException(15, Warning.experimentalFeatureWarning(typeId, message), sourceInfo)
