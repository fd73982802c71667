/*
 * Reports a lambda whose type differs from the expected type for the named target, quoting both
 * types.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Type

class LambdaTypeRuntimeErrorException(expectedType: Type, actualType: Type, name: String) :
    RuntimeErrorException(
        29,
        "Lambda for '$name' must be of type '$expectedType', but is of type '$actualType'",
    )
