/*
 * Memoizes ProtoId parsing in a Guava cache keyed by the raw identifier string and bounded to 5000
 * entries, with eviction by size. Repeated parses of the same string reuse one ProtoId instance
 * while it stays cached.
 */
package com.valrenia.npl.lang

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.util.concurrent.UncheckedExecutionException
import com.valrenia.npl.lang.runtime.ProtoIdInstantiationErrorException

object ProtoIdCache {
    private const val PROTO_ID_CACHE_SIZE = 5000L

    private val cache: Cache<String, ProtoId> = CacheBuilder.newBuilder()
        .maximumSize(PROTO_ID_CACHE_SIZE)
        .build()

    internal fun get(prototypeId: String): ProtoId {
        try {
            // Guava wraps unchecked loader failures, such as a rejected receiver, in
            // UncheckedExecutionException. Their cause is rethrown, and failed loads are not
            // stored.
            return cache.get(prototypeId) { parseProtoId(prototypeId) }
        } catch (e: UncheckedExecutionException) {
            throw ProtoIdInstantiationErrorException(prototypeId, e.cause)
        }
    }

    private fun parseProtoId(prototypeId: String): ProtoId = ProtoId.parseInternal(prototypeId)
}
