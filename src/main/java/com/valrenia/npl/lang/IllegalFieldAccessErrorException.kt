package com.valrenia.npl.lang

/**
 * Compile error for illegal property access, naming the offending type.
 */
class IllegalFieldAccessErrorException(val typeName: String, sourceInfo: SourceInfo) : CompileErrorException(11, "Illegally trying to access property on type '$typeName'", sourceInfo)
