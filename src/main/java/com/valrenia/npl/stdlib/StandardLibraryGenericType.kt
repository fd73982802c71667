/*
 * Pairs each standard-library generic type with its proto id and value member names, and finds the
 * entry that a type id starts with.
 */
package com.valrenia.npl.stdlib

import com.valrenia.npl.lang.ProtoId
import com.valrenia.npl.naming.TypeIdUtils

enum class StandardLibraryGenericType(
    val protoId: ProtoId,
    val valueMemberNames: List<String>,
) {
    SOME(PROTO_ID_SOME, listOf("result")),
    PAIR(PROTO_ID_PAIR, listOf("first", "second")),
    INDEXED_ELEMENT(PROTO_ID_INDEXED_ELEMENT, listOf("element")),
    NOTIFY_SUCCESS(PROTO_ID_NOTIFY_SUCCESS, listOf("result")),
    ;

    companion object {
        /**
         * Returns null when no entry's root type prefixes typeId, and also when more than one
         * does.
         */
        fun findMatchingRootType(typeId: String): StandardLibraryGenericType? =
            entries
                .singleOrNull { typeId.startsWith(with(TypeIdUtils) { it.protoId.toString().rootType() }) }
    }
}
