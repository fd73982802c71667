/*
 * Runtime error naming a property and the target type on which setting it is illegal.
 */
package com.valrenia.npl.lang.runtime

class IllegalPropertySetRuntimeErrorException(
    property: String,
    target: String
) : RuntimeErrorException(
    12,
    "Illegal attempt to set property '$property' on target of type '$target'"
)
