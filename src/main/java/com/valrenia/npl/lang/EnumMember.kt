/*
 * Member of an enum type, always reported as static.
 */
package com.valrenia.npl.lang

class EnumMember(name: String, override val type: TypeInstanceRef) : Member(name, type) {
    override val isStatic: Boolean get() = true
}
