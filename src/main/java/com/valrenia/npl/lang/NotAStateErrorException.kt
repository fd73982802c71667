/*
 * Compile error with code 23. Its message comes from Error.notAState using the name and the actual
 * type, both exposed as properties.
 */
package com.valrenia.npl.lang

class NotAStateErrorException(val name: String, val actualType: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        23,
        Error.notAState(
            name,
            actualType,
        ),
        sourceInfo,
    )
