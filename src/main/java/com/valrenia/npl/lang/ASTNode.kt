/*
 * Sealed base for syntax tree nodes, holding source location, scope, flow, metadata and analysis
 * flags shared by all nodes.
 */
package com.valrenia.npl.lang

sealed class ASTNode : SourceNode() {
    /** Each AST node must be associated with a target location in the source NPL message */
    override var source: SourceInfo = SourceInfo.EMPTY

    open var returns: Boolean = false

    open var resultIsConsumed: Boolean = false

    var meta: Meta = Meta()

    var scope: Scope? = null

    var markedForRemoval = false

    /**
     * Uninitialised until assigned; reading it earlier throws.
     */
    internal lateinit var flow: Flow

    abstract fun children(): List<ASTNode>
}
