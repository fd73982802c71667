/*
 * Runtime error naming a failed assertion and its require id, both kept as fields.
 */
package com.valrenia.npl.lang.runtime

class AssertionFailedRuntimeErrorException(
    val assertion: String,
    val requireId: String
) : RuntimeErrorException(
    14, "Assertion '$assertion' failed ('$requireId')"
)
