/*
 * Thunk scope context that also returns, with an optional (nullable) return constraint.
 */
package com.valrenia.dpl.lang

class BodyContext(override val returnConstraint: TypeOrTypeRef?) : ThunkScopeContext(), ReturningContext
