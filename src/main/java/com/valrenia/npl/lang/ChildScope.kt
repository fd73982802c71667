/*
 * A nested scope that keeps its own multimap of entries and asks the outer scope for anything it
 * lacks. Its context kind decides which enclosing-scope queries stop at this scope and which pass
 * outward.
 */
package com.valrenia.npl.lang

import com.google.common.collect.Multimap
import com.google.common.collect.MultimapBuilder

open class ChildScope(
    final override val context: ScopeContext,
    protected val outer: Scope,
    override val entries: Multimap<String, Entry> = MultimapBuilder.hashKeys().arrayListValues().build(),
    private val capturing: Boolean = false,
    val capturedLexicals: MutableSet<String> = linkedSetOf(),
) : Scope() {
    /**
     * Walks outward until a scope defines the name, adding each capturing scope it passes; from
     * capturing scope A whose outer B defines the name, the result is ScopeInfo(B, [A]).
     */
    override fun scopeInfoOf(
        name: String,
        capturingScopes: List<ChildScope>,
    ): ScopeInfo? =
        if (entries.get(name).isNotEmpty()) {
            ScopeInfo(this, capturingScopes)
        } else if (capturing) {
            outer.scopeInfoOf(name, capturingScopes + this)
        } else {
            outer.scopeInfoOf(name, capturingScopes)
        }

    override fun findEnclosingActionScope(): Scope? =
        if (context is ActionContext) {
            this
        } else {
            outer.findEnclosingActionScope()
        }

    override fun findEnclosingProtocolScope(): Scope? =
        if (context is ProtocolContext) {
            this
        } else {
            outer.findEnclosingProtocolScope()
        }

    /**
     * A named context adds its name to the outer namespace; any other context inherits the outer
     * namespace unchanged.
     */
    override fun namespace(): String =
        if (context is NamedContext) {
            outer.buildQualifiedName(context.name)
        } else {
            outer.namespace()
        }

    /**
     * Local entries come first, followed by every outer match, so shadowed names are still
     * included.
     */
    override fun lookupAll(name: String) = entries[name] + outer.lookupAll(name)

    override fun lookup(
        name: String,
        predicate: (Entry) -> Boolean,
    ): Entry? = entries.get(name).filter(predicate).zeroOrOne() ?: outer.lookup(name, predicate)

    override fun lookupNode(name: String): ASTNode? = null

    /**
     * Resolves to the constraint of the nearest ReturningContext.
     */
    override fun returnConstraint(): TypeRef? =
        if (context is ReturningContext) {
            context.returnConstraint
        } else {
            outer.returnConstraint()
        }
}
