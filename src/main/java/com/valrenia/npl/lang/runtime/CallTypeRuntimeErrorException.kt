/*
 * Runtime error for an attempt to call a type, naming that type's typeId in the message.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Type

class CallTypeRuntimeErrorException(actualType: Type) : RuntimeErrorException(
    23,
    "Attempt to call type '${actualType.typeId}'"
)
