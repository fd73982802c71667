/*
 * Named, typed entry with a visibility flag, compared by name, type, visibility and static status.
 */
package com.valrenia.npl.lang

import java.util.Objects

open class Member(val name: String, open val type: TypeRef, val `public`: Boolean = true) {
    /**
     * True when the type id ends with "$" plus the member name; for example, member "x" with type
     * id "Foo$x".
     */
    open val isStatic: Boolean
        get() = type.typeId.endsWith("\$$name")

    override fun equals(other: Any?): Boolean {
        return other is Member && name == other.name && type == other.type && `public` == other.`public` && isStatic == other.isStatic
    }

    /**
     * Leaving isStatic out of the hash still keeps equal members hashing equally.
     */
    override fun hashCode(): Int {
        return Objects.hash(name, type, `public`)
    }

    override fun toString(): String = "Member(name='$name', type=$type, public=${`public`})"
}
