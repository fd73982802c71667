/*
 * Compile error whose message quotes the given name, which is also kept as the name property.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class UnknownErrorException(val name: String, sourceInfo: SourceInfo) :
    CompileErrorException(2, "Unknown '$name'", sourceInfo)
