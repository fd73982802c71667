/*
 * Compile error naming a parent and child type involved in a nested union.
 */
package com.valrenia.npl.lang

class NestedUnionErrorException(
    val parentType: String,
    val childType: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        52,
        Error.nestedUnion(parentType, childType),
        sourceInfo,
    )
