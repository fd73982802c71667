/*
 * Code 1 type error comparing the expected type name with the actual one.
 */
package com.valrenia.npl.lang.runtime

class TypeRuntimeErrorException(expectedType: String, actualType: String, name: String? = null):
    RuntimeErrorException(
        1,
        (name?.let { "'$name'" } ?: "Argument ") + " must be of type '$expectedType', but is of type '$actualType'"
    )
