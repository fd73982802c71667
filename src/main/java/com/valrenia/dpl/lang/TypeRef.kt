/*
 * Named reference to a type whose actualType starts as UnknownType and is assigned later. resolve
 * returns whatever is stored at the time of the call.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

data class TypeRef(
    val simpleName: String,
    val qualifiedName: String,
    val sourceInfo: SourceInfo,
) : TypeOrTypeRef(qualifiedName) {

    var actualType: Type = UnknownType

    override fun resolve(): Type = actualType

    override fun instance(error: Throwable?): TypeInstanceRef = TypeInstanceRef(this, error)
}
