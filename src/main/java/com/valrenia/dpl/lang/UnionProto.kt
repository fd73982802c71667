/*
 * Prototype for a union type; storageCopy returns this same instance, so every copy shares one
 * object.
 */
package com.valrenia.dpl.lang

class UnionProto(type: UnionType) : Proto<UnionType>(type) {
    override fun storageCopy(): UnionProto {
        return this
    }
}
