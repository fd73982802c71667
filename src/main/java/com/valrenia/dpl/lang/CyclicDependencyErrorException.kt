/*
 * Compile error with code 6 for a cyclic dependency; its message quotes the SourceInfo's location.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class CyclicDependencyErrorException(sourceInfo: SourceInfo) :
    CompileErrorException(
        ERROR_CODE,
        "Cyclic dependency on '${sourceInfo.location}'",
        sourceInfo,
        null,
    ) {
    companion object {
        const val ERROR_CODE = 6
    }
}
