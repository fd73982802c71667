/*
 * Compile error 76, raised when a template parameter of a callable cannot be deduced, and the
 * message names both.
 */
package com.valrenia.npl.lang

class TypeArgumentsNotDeducibleErrorException(
    callable: String,
    templateParameter: TemplateParameter,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        76,
        "Unable to deduce template argument '$templateParameter' for '$callable'",
        sourceInfo,
    )
