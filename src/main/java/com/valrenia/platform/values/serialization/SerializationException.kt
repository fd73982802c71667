/*
 * Exception whose message is "Cannot serialize" followed by the given description.
 */
package com.valrenia.platform.values.serialization

class SerializationException(actual: String) : Exception("Cannot serialize $actual")
