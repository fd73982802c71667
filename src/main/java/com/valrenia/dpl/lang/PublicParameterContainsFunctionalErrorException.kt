/*
 * Compile error whose message Error.publicParameterContainsFunctional builds from the action and
 * parameter names.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class PublicParameterContainsFunctionalErrorException(actionName: String, parameterName: String, sourceInfo: SourceInfo) : CompileErrorException(
    72,
    Error.publicParameterContainsFunctional(actionName, parameterName),
    sourceInfo,
)
