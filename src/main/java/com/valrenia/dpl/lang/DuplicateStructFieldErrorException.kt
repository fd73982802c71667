/*
 * Compile error 51 naming a struct field initialised more than once; the name stays readable.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class DuplicateStructFieldErrorException(val name: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        51,
        "Struct field '$name' initialised multiple times",
        sourceInfo
    )
