/*
 * Parses and holds a prototype identifier, made of an optional receiver joined to a type id by
 * "::". Callers go through parse, which asks ProtoIdCache, and the cache calls parseInternal only
 * on a miss. The constructor rejects bad receivers, so an invalid id never becomes an object. The
 * SQL form doubles as toString, and equality and hashing use only the receiver and the type id.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.naming.Tag
import com.valrenia.npl.naming.TypeNameUtils

class ProtoId private constructor(
    val receiver: String?,
    val typeId: TypeId,
) {
    val tag: Tag? by lazy { typeId.tag }
    val qualifiedPath: String? by lazy { typeId.qualifiedPath }

    init {
        receiver?.let { checkReceiver(it) }
    }

    companion object {
        private const val RECEIVER_DELIMITER = "::"

        fun parse(prototypeId: String): ProtoId {
            return ProtoIdCache.get(prototypeId)
        }

        /**
         * If the text has no "::", the receiver is null and the whole string is parsed. If that
         * parse gives null, the fallback parses the same string with a slash added in front. For
         * "/acme::x/Y", the receiver is "acme" and the type id is parsed from "/x/Y".
         */
        internal fun parseInternal(prototypeId: String): ProtoId {
            val receiver = prototypeId.substringBefore(RECEIVER_DELIMITER, "").let {
                if (it.isNotBlank()) it.removePrefix("/") else null
            }
            val typeId = when (receiver) {
                null -> TypeId.parseWithTemplates(prototypeId)
                else -> null
            } ?: TypeId.parseWithTemplates(prototypeId.substringAfter(RECEIVER_DELIMITER).addLeadingSlash())
            return ProtoId(receiver, typeId)
        }

        /**
         * Rebuilds the form that parseInternal reads back. With receiver "acme" and type-id SQL
         * "/x/Y", the slash is trimmed, giving "acme::x/Y", and a slash is added in front, giving
         * "/acme::x/Y".
         */
        fun ProtoId.toSql(): String {
            return if (receiver != null) {
                (receiver + RECEIVER_DELIMITER + with(TypeId) { typeId.toSql() }.trimLeadingSlash()).addLeadingSlash()
            } else {
                with(TypeId) { typeId.toSql() }
            }
        }

        fun ProtoId.simpleName(): String = with(TypeNameUtils) { toString().simpleName() }

        private fun String.addLeadingSlash() = "/$this"
        private fun String.trimLeadingSlash() = this.substringAfter('/')
    }

    override fun toString(): String = toSql()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ProtoId

        if (receiver != other.receiver) return false
        if (typeId != other.typeId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = receiver?.hashCode() ?: 0
        result = 31 * result + typeId.hashCode()
        return result
    }

    /**
     * Any failure throws IllegalArgumentException, which ProtoIdCache turns into
     * ProtoIdInstantiationErrorException.
     */
    private fun checkReceiver(receiver: String) {
        if (receiver.isBlank()) {
            throw IllegalArgumentException("Receiver '$receiver' must not be empty or blank")
        }
        if (receiver.endsWith("/")) {
            throw IllegalArgumentException("Receiver '$receiver' must not end with a '/'")
        }
        listOf(".", RECEIVER_DELIMITER, "?", "$", "#").forEach {
            if (receiver.contains(it)) {
                throw IllegalArgumentException("Receiver '$receiver' must not contain '$it'")
            }
        }

        // Outer slashes are trimmed first, so "/a/b" passes, while "a//b" fails because it splits
        // into an empty segment.
        with(receiver.trim('/').split("/")) {
            if (!this.none { it.isBlank() }) {
                throw IllegalArgumentException("Receiver '$receiver' must be made of non-empty parts")
            }
        }
    }
}
