/*
 * Reports a value whose type differs from the required one; the caller's description names the
 * checked element; code 35.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.Type
import com.valrenia.dpl.lang.Value

class ElementTypeRuntimeErrorException(expectedType: Type, actualType: Type, value: Value, description: String) :
    RuntimeErrorException(
        35,
        "$description must be of type '${expectedType.typeId}', but '$value' is of type '${actualType.typeId}'"
    )
