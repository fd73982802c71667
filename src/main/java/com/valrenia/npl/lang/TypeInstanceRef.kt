/*
 * Sealed subtype of TypeRef; implementations must be in this package and module.
 */
package com.valrenia.npl.lang

public sealed interface TypeInstanceRef : TypeRef
