/*
 * Compile warning that a type id is deprecated, with an optional extra message.
 */
package com.valrenia.npl.lang

class DeprecationWarningException(
    sourceInfo: SourceInfo,
    typeId: String,
    message: String? = null,
) : CompileWarningException(14, Warning.deprecationWarning(typeId, message), sourceInfo)
