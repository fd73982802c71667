/*
 * Compile error for a cyclic dependency, naming the offending source location.
 */
package com.valrenia.npl.lang

class CyclicDependencyErrorException(sourceInfo: SourceInfo) :
    CompileErrorException(6, "Cyclic dependency on '${sourceInfo.location}'", sourceInfo)
