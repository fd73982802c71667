/*
 * Wraps a UUID as a notification identifier; because this is a data class, equality and hashing
 * follow the UUID alone.
 */
package com.valrenia.npl.lang

import java.util.UUID

/**
 * This class represents a notification identifier. It implements the value object pattern, i.e. it has no identity on
 * its own, but rather acts as a wrapper around another value (primitive type or another value object). A value object
 * should be immutable and must implement the equals/hashCode/toString methods using the core attribute(s) (those that
 * define the value object). Value objects with the same value should be treated as interchangeable.
 */
data class NotificationId(val uuid: UUID) {
    companion object {
        /**
         * Generates a fresh identifier from a random UUID.
         */
        fun randomUUID() = NotificationId(UUID.randomUUID())

        /**
         * Parses a UUID string; a malformed string makes UUID.fromString throw
         * IllegalArgumentException.
         */
        fun fromString(name: String) = NotificationId(UUID.fromString(name))
    }

    /**
     * Prints the bare UUID, so fromString(id.toString()) gives back an equal id.
     */
    override fun toString(): String = uuid.toString()
}
