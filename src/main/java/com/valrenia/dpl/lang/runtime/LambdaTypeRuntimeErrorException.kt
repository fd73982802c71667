/*
 * Reports a lambda of the wrong type in the named construct; the types print through toString, not
 * typeId; code 29.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.Type

class LambdaTypeRuntimeErrorException(expectedType: Type, actualType: Type, name: String) :
    RuntimeErrorException(
        29,
        "Lambda in '$name' must be of type '$expectedType', but is of type '$actualType'"
    )
