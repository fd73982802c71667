/*
 * Named type whose list of variant strings serves both as its member names and as its set of
 * enumerable values.
 */
package com.valrenia.dpl.lang

class EnumType(
    name: String,
    val variants: List<String>,
) : Type(name), HasMembers, ValueEnumerableType {
    /**
     * An unknown name gives null; a match builds a new Member on each call.
     */
    override fun findMember(name: String): Member? =
        variants.lastOrNull { it == name }?.let { Member(it, this) }

    override fun values(): Set<String> = variants.toSet()

    override fun typeOrTypeRef() = this
}
