/*
 * Marks a body scope that carries an optional return type constraint.
 */
package com.valrenia.npl.lang

internal class BodyContext(override val returnConstraint: TypeRef?) : ThunkScopeContext(), ReturningContext
