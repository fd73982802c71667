/*
 * Raises a compile warning for a public protocol property declared without a type.
 */
package com.valrenia.npl.lang

class UntypedPublicProtocolPropertyWarningException(name: String, sourceInfo: SourceInfo) :
    CompileWarningException(19, Warning.untypedPublicProperty(name), sourceInfo)
