/*
 * Builds the display name of a dispatchable element, adding a fixed suffix for constructors and
 * the protocol id after '#' when present.
 */
package com.valrenia.dpl.lang

data class DispatchElement(
    private val name: String,
    val elementType: ElementType,
    val protocolId: String?,
) {
    companion object {
        private const val create = "<creation>"
    }

    /**
     * Only Constructor gets the suffix: name "Foo" becomes "Foo<creation>", and with protocolId
     * "p" toString gives "Foo<creation>#p".
     */
    val elementName = if (elementType == ElementType.Constructor) name + create else name

    override fun toString(): String {
        return if (protocolId != null) {
            "$elementName#$protocolId"
        } else {
            elementName
        }
    }
}
