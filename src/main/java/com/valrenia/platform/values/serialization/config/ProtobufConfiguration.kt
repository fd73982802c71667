/*
 * Holds protobuf deserialization settings, and construction throws if the recursion limit is zero
 * or negative.
 */
package com.valrenia.platform.values.serialization.config

data class ProtobufConfiguration(
    val deserializationRecursionLimit: Int = 100,
) {
    init {
        require(deserializationRecursionLimit > 0) { "Recursion limit must be greater than 0" }
    }
}
