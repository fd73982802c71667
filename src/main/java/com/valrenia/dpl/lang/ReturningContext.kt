/*
 * Lets a context expose an optional return constraint as a type or type reference.
 */
package com.valrenia.dpl.lang

public interface ReturningContext {
    public val returnConstraint: TypeOrTypeRef?
}
