package com.valrenia.dpl.lang

/**
 * Only protocol types are wrapped; every other type passes through unchanged.
 */
object TypeUtils {

    // Wraps a protocol type in a ProtoRef; other types are returned unchanged.
    fun writeType(type: Type): Type = when (type) {
        is com.valrenia.dpl.lang.ProtocolType -> ProtoRef(type)

        else -> type
    }
}
