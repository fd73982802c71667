/*
 * Sealed base for syntax tree nodes holding source position, flags, metadata, optional scope and
 * flow.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

@Suppress("VarCouldBeValFBP")
sealed class ASTNode : SourceNode() {
    override var source: SourceInfo = SourceInfo.EMPTY
    open var returns: Boolean = false
    open var resultIsConsumed: Boolean = false
    var meta: Meta = Meta()

    // Reading flow before it has been assigned throws.
    public var scope: Scope? = null
    lateinit var flow: Flow

    /**
     * Each subclass lists its direct child nodes.
     */
    abstract fun children(): List<ASTNode>
}
