/*
 * Compile error with code 24 whose message from Error.notAParty names the offending argument,
 * either by quoted name or by position, alongside the actual type.
 */
package com.valrenia.npl.lang

class NotAPartyErrorException private constructor(sourceInfo: SourceInfo, argument: String, actual: String) :
    CompileErrorException(24, Error.notAParty(argument, actual), sourceInfo) {
    /**
     * Quotes the name, so buyer appears as 'buyer' in the message.
     */
    constructor(name: String, actual: String, sourceInfo: SourceInfo) : this(
        sourceInfo,
        "'${name}'",
        actual,
    )

    /**
     * Labels the argument by position: index 2 yields "Argument 2", using the index exactly as
     * given.
     */
    constructor(index: Int, actual: String, sourceInfo: SourceInfo) : this(
        sourceInfo,
        "Argument ${index}",
        actual,
    )
}
