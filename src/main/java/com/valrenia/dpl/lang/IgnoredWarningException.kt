/*
 * Compile warning with code 11 whose message describes the ignored target.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class IgnoredWarningException(targetDescription: String, sourceInfo: SourceInfo) : CompileWarningException(
    11,
    Warning.ignored(targetDescription),
    sourceInfo
)
