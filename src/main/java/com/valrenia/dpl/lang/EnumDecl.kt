/*
 * Declaration node for an enum: its name and its variant identifiers.
 */
package com.valrenia.dpl.lang

/**
 * Defines a custom enum.
 */
data class EnumDecl(override val identifier: Identifier, val variants: List<Identifier>) :
    Declaration() {
    /**
     * Children are the enum's name first, followed by the variants in order.
     */
    override fun children(): List<Identifier> = listOf(identifier) + variants
}
