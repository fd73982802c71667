/*
 * Compile error raised when a referenced member name is unknown.
 */
package com.valrenia.npl.lang

class NoSuchMemberErrorException(
    val memberName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        3,
        Error.unknownMember(memberName),
        sourceInfo,
    )
