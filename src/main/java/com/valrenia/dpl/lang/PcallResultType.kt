/*
 * Union of a given type with PcallFailType, named after the nested type's id.
 */
package com.valrenia.dpl.lang

class PcallResultType(nestedType: TypeOrTypeRef) : UnionType(
    name = "PcallResult<${nestedType.typeId}>",
    types = listOf(nestedType, PcallFailType),
)
