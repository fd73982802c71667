/*
 * Compile error 52, for one union type nested inside another, naming both the parent and the child
 * type.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class NestedUnionErrorException(val parentType: String, val childType: String, sourceInfo: SourceInfo) :
    CompileErrorException(52, Error.nestedUnion(parentType, childType), sourceInfo)
