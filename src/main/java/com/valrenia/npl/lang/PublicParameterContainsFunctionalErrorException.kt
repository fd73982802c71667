/*
 * Compile error with code 72, whose message names the action and the offending parameter at
 * sourceInfo.
 */
package com.valrenia.npl.lang

class PublicParameterContainsFunctionalErrorException(actionName: String, parameterName: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        72,
        Error.publicParameterContainsFunctional(actionName, parameterName),
        sourceInfo,
    )
