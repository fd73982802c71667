/*
 * Compile error whose message comes from Error.publicReturnTypeContainsFunctional, given only the
 * action name.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class PublicReturnTypeContainsFunctionalErrorException(actionName: String, sourceInfo: SourceInfo) : CompileErrorException(
    73,
    Error.publicReturnTypeContainsFunctional(actionName),
    sourceInfo,
)
