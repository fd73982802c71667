package com.valrenia.npl.lang

class DuplicateParameterErrorException(val name: String, sourceInfo: SourceInfo) : CompileErrorException(
    errorCode = 85,
    message = "Parameter '$name' passed multiple times",
    sourceInfo = sourceInfo
)
