/*
 * Compile error 24, for a value that is not a party; the public constructors label it either by
 * its quoted name or as "Argument N".
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class NotAPartyErrorException : CompileErrorException {
    constructor(name: String, actual: String, sourceInfo: SourceInfo) : super(
        24,
        Error.notAParty("'$name'", actual),
        sourceInfo
    )

    /**
     * Takes sourceInfo first so that its signature differs from the public (String, String,
     * SourceInfo) constructor; the argument label is passed unquoted.
     */
    private constructor(sourceInfo: SourceInfo, argument: String, actual: String) : super(
        24,
        Error.notAParty(argument, actual),
        sourceInfo
    )

    @Suppress("unused")
    constructor(index: Int, actual: String, sourceInfo: SourceInfo) : this(sourceInfo, "Argument $index", actual)
}
