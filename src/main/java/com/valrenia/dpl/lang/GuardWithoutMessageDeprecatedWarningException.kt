/*
 * Compile warning with code 10 for a guard that has no message.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class GuardWithoutMessageDeprecatedWarningException(
    sourceInfo: SourceInfo
) : CompileWarningException(
        10,
        Warning.guardWithoutMessage(),
        sourceInfo
    )
