/*
 * A named, typed member that is public by default; equality and hash both cover name, type and the
 * public flag, so they stay consistent.
 */
package com.valrenia.dpl.lang

import java.util.Objects

open class Member(
    val name: String,
    open val type: TypeOrTypeRef,
    val `public`: Boolean = true,
) {
    override fun equals(other: Any?): Boolean = other is Member && name == other.name && type == other.type && `public` == other.`public`

    override fun hashCode(): Int = Objects.hash(name, type, `public`)
}
