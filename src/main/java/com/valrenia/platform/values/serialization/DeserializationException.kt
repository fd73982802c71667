/*
 * Raised when a oneof case has no mapping, naming expected type and case.
 */
package com.valrenia.platform.values.serialization

class DeserializationException(expected: String, actual: Any?) :
    Exception("Cannot deserialize $expected with case $actual")
