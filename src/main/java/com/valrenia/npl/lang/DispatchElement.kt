/*
 * Names a dispatch target. Constructor names get a creation suffix, the string form adds
 * "#protocolId" when one is set, and require-function names add the untagged function name in
 * angle brackets.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.TaggerUtils

data class DispatchElement(private val name: String, val elementType: ElementType, val protocolId: ProtocolId?) {
    companion object {
        private const val create = "<creation>"
    }

    val elementName = if (elementType == ElementType.Constructor) "$name$create" else name

    override fun toString(): String {
        return if (protocolId != null) "$elementName#$protocolId" else elementName
    }

    fun requireFunctionElementName(functionName: String) = "$elementName/<${with(TaggerUtils) { functionName.untagged() }}>"
}
