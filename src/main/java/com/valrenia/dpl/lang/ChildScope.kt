/*
 * Provides a scope nested in an outer scope. It answers name, context and return-type queries from
 * its own entries or context first, and otherwise defers to the outer scope. While a name is
 * resolved, scopes marked capturing add themselves to the list passed outward. The resulting
 * ScopeInfo therefore names every capturing scope crossed before the defining one.
 */
package com.valrenia.dpl.lang

open class ChildScope(
    final override val context: ScopeContext,
    // a.k.a. enclosing scope
    protected val outer: Scope,
    override val entries: Map<String, Entry> = emptyMap(),
    private val capturing: Boolean = false,
) : Scope() {

    val capturedLexicals: MutableSet<String> = mutableSetOf()

    /**
     * Resolving x from a plain scope inside a capturing one, inside the scope that defines x,
     * yields ScopeInfo(definer, [capturing scope]).
     */
    override fun scopeInfoOf(name: String, capturingScopes: List<ChildScope>): ScopeInfo? {
        return when {
            entries.containsKey(name) -> ScopeInfo(this, capturingScopes)
            capturing -> outer.scopeInfoOf(name, capturingScopes + this)
            else -> outer.scopeInfoOf(name, capturingScopes)
        }
    }

    override fun findEnclosingActionScope(): Scope? = if (context is ActionContext) this else outer.findEnclosingActionScope()

    override fun findEnclosingProtocolScope(): Scope? = if (context is ProtocolContext) this else outer.findEnclosingProtocolScope()

    /**
     * Only named contexts add a qualification step; unnamed ones reuse the outer namespace.
     */
    override fun namespace(): String =
        if (context is NamedContext) outer.buildQualifiedName(context.name) else outer.namespace()

    /**
     * Local entries shadow outer entries of the same name.
     */
    override fun lookup(name: String): Entry? = entries.getOrElse(name) { outer.lookup(name) }

    override fun lookupNode(name: String): ASTNode? = null

    override fun returnConstraint(): TypeOrTypeRef? =
        if (context is ReturningContext) {
            context.returnConstraint
        } else {
            outer.returnConstraint()
        }
}
