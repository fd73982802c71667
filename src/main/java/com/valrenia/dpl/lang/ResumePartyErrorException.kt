/*
 * Compile error naming the expected parties, turned from a set into a list for the message.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class ResumePartyErrorException(val expectedParties: Set<String>, sourceInfo: SourceInfo) : CompileErrorException(
    41,
    Error.resumeActionPartiesMissing(expectedParties.toList()),
    sourceInfo,
)
