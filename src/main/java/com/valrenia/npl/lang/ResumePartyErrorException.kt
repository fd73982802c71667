/*
 * Compile error with code 41, its message from
 * Error.resumeActionNotAccessibleForAllTriggeringParties.
 */
package com.valrenia.npl.lang

internal class ResumePartyErrorException(
    sourceInfo: SourceInfo,
) : CompileErrorException(41, Error.resumeActionNotAccessibleForAllTriggeringParties(), sourceInfo)
