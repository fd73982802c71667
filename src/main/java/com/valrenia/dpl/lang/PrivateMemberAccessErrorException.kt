package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

/** Thrown when code tries to access a private member (struct or contract field, function, or transition) of another entity.
 *  */
class PrivateMemberAccessErrorException(
    val memberName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(12, Error.memberIsPrivate(memberName), sourceInfo)
