/*
 * Loads prototypes by reference. loadStructProto throws unless the result is a StructProto.
 */
package com.valrenia.npl.lang

interface PrototypeLoader {
    fun loadProto(protoRef: ProtoRef): Proto<*>
    fun loadStructProto(protoId: ProtoId): StructProto {
        return loadProto(ProtoRef(protoId)) as StructProto
    }
}
