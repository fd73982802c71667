/*
 * Raises a general compile error naming something unrecognized, with the name kept as a property.
 */
package com.valrenia.npl.lang

class UnknownErrorException(val name: String, sourceInfo: SourceInfo) :
    CompileErrorException(2, "Unknown '$name'", sourceInfo)
