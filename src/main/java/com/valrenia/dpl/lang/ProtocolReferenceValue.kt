/*
 * Refers to a protocol instance by its name and its slash-separated type path.
 */
package com.valrenia.dpl.lang

data class ProtocolReferenceValue(val name: String, val typeName: String) : Value() {
    override val type: ProtoRef = ProtoRef(typeName)

    /**
     * Keeps only the text after the last slash, so typeName "a/b/Loan" with name "x" prints
     * Loan#x.
     */
    override fun toString(): String {
        return typeName.split("/").last() + '#' + name
    }

    /**
     * Returns itself, since both fields are read-only strings.
     */
    override fun storageCopy(): ProtocolReferenceValue = this
}
