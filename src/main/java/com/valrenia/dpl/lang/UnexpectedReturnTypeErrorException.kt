/*
 * Compile error that keeps both type names; the message helper takes the expected type first,
 * which is the reverse of the constructor order.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class UnexpectedReturnTypeErrorException(
    val actualType: String,
    val expectedType: String,
    sourceInfo: SourceInfo
) : CompileErrorException(
    14,
    Error.unexpectedReturnType(expectedType, actualType),
    sourceInfo,
)
