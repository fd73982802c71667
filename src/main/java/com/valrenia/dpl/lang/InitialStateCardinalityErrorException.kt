/*
 * Compile error with code 19 stating that exactly one protocol state must be initial.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class InitialStateCardinalityErrorException(
    sourceInfo: SourceInfo
) : CompileErrorException(
        19,
        "Exactly one protocol state must be marked initial",
        sourceInfo
    )
