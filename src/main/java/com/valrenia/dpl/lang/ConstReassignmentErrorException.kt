/*
 * Compile error 43 for reassigning the named constant; the name is kept only in the message.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class ConstReassignmentErrorException(
    name: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        43,
        Error.reassigningConstant(name),
        sourceInfo,
    )
