/*
 * Compile warning for a declaration written without var, which is deprecated.
 */
package com.valrenia.npl.lang

class DeclarationWithoutVarDeprecatedWarningException(sourceInfo: SourceInfo) :
    CompileWarningException(12, Warning.declarationWithoutVar(), sourceInfo)
