/*
 * Builds a derived type's local id and takes at most one list element, failing on more.
 */
package com.valrenia.npl.lang

fun DerivedTypeExpr.localTypeId(): String = TypeRef.innerTypeId(outerIdentifier.name, innerIdentifier.name)

private fun <T> List<T>.zeroOrOne(): T? {
    check(size <= 1)
    return singleOrNull()
}
