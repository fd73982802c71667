/*
 * Reports an attempt to call a value of the given type; code 23.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.Type

class CallTypeRuntimeErrorException(actualType: Type) :
    RuntimeErrorException(23, "Attempt to call type '${actualType.typeId}'")
