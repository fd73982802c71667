package com.valrenia.npl.lang

class DuplicateStructFieldErrorException(val name: String, sourceInfo: SourceInfo) : CompileErrorException(
    errorCode = 51,
    message = "Struct field \'$name\' initialised multiple times",
    sourceInfo = sourceInfo
)
