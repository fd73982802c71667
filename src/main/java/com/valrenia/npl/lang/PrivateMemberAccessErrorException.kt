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
        code = 12,
        messageText = Error.memberIsPrivate(memberName),
        sourceInfo = sourceInfo,
    )
