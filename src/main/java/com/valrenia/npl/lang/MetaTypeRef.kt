/*
 * Refers to a meta type's actual type and produces instance refs from it.
 */
package com.valrenia.npl.lang

sealed interface MetaTypeRef : TypeRef {
    val actualType: Type

    fun instance(usageSite: SourceInfo? = null): TypeInstanceRef
}
