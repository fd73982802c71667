/*
 * Scope context carrying an action's name and optional return constraint.
 */
package com.valrenia.npl.lang

class ActionContext(override val name: String, override val returnConstraint: TypeRef?) :
    ScopeContext(), NamedContext, ReturningContext
