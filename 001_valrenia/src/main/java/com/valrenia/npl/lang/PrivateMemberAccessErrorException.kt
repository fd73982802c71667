/*
 * Compile error with code 12, raised when code accesses a private member; the message names that
 * member.
 */
package com.valrenia.npl.lang

class PrivateMemberAccessErrorException(
    val memberName: String,
    sourceInfo: SourceInfo,
) :
    CompileErrorException(
        errorCode = 12,
        message = Error.memberIsPrivate(memberName),
        sourceInfo = sourceInfo,
    )
