/*
 * Script prototype with a body chunk and nested prototypes; storageCopy copies each of them
 * through its own storageCopy and keeps the type.
 */
package com.valrenia.dpl.lang

class ScriptProto(type: ScriptType, val body: OpChunk, prototypes: List<Proto<out Type>>) :
    Proto<ScriptType>(type) {
    val prototypes = prototypes as List<Proto<Type>>

    override fun storageCopy(): ScriptProto {
        return ScriptProto(type, body.storageCopy(), prototypes.map { it.storageCopy() as Proto<Type> })
    }
}
