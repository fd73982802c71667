/*
 * Compile error with code 73, whose message names only the action at sourceInfo.
 */
package com.valrenia.npl.lang

class PublicReturnTypeContainsFunctionalErrorException(actionName: String, sourceInfo: SourceInfo) : CompileErrorException(
    73,
    Error.publicReturnTypeContainsFunctional(actionName),
    sourceInfo,
)
