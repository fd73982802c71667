/*
 * Compile error for a repeated name; the message adds the earlier location only when locationHint
 * is non-null, e.g. "Attempt to redefine 'x'" without one.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class RedefinitionErrorException(
    val name: String,
    val locationHint: String? = null,
    sourceInfo: SourceInfo
) :
    CompileErrorException(
        20,
        "Attempt to redefine '$name'" + (if (locationHint != null) ", already defined at '$locationHint'" else ""),
        sourceInfo,
    )
