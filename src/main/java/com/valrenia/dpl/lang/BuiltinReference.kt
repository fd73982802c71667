/*
 * Value that refers to a builtin by name, typed as BuiltinReferenceType.
 */
package com.valrenia.dpl.lang

class BuiltinReference(val name: String) : Value() {
    override val type = BuiltinReferenceType

    override fun storageCopy() = this
}
