/*
 * Compile error 51 for a struct field initialised more than once; the message quotes the field
 * name.
 */
package com.valrenia.npl.lang

class DuplicateStructFieldErrorException(val name: String, sourceInfo: SourceInfo) : CompileErrorException(
    code = 51,
    messageText = "Struct field \'$name\' initialised multiple times",
    sourceInfo = sourceInfo
)
