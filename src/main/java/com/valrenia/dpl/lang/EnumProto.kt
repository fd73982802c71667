/*
 * Proto for an EnumType whose storageCopy returns this same instance rather than a copy.
 */
package com.valrenia.dpl.lang

class EnumProto(type: EnumType) : Proto<EnumType>(type) {
    override fun storageCopy() = this
}
