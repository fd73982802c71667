/*
 * Scope context carrying a name and an optional return constraint; ScopeContext receives null.
 */
package com.valrenia.dpl.lang

internal class ActionContext(
    override val name: String,
    override val returnConstraint: TypeOrTypeRef?,
) : ScopeContext(null), NamedContext, ReturningContext
