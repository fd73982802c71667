/*
 * Builds a derived type's local id and takes at most one list element, failing on more.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.DerivedTypeNameUtils

fun DerivedTypeExpr.localTypeId(): String = DerivedTypeNameUtils.buildDerivedTypeName(outerIdentifier.name, innerIdentifier.name)

internal fun <T> List<T>.zeroOrOne(): T? {
    check(size <= 1)
    return singleOrNull()
}
