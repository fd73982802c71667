/*
 * Raises a compile error when a union declaration's template type count does not match, carrying
 * the declaration name and the expected and actual sizes.
 */
package com.valrenia.npl.lang

class UnionTemplateParametersExceededErrorException(
    declarationName: String,
    expectedSize: Int,
    actualSize: Int,
    sourceInfo: SourceInfo
) : CompileErrorException(
    84,
    Error.unionTemplateTypesSize(declarationName, expectedSize, actualSize),
    sourceInfo
)
