/*
 * Reports a time constraint that is not a DateTime, naming its actual type; code 20.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.Type

class TimeConstraintTypeRuntimeErrorException(actualType: Type) :
    RuntimeErrorException(20, "Time constraint must be of type DateTime, but is of type '${actualType.typeId}'")
