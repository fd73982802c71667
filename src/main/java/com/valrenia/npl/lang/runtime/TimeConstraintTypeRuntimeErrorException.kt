/*
 * Code 20 error for a time constraint whose value is not DateTime.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Type

class TimeConstraintTypeRuntimeErrorException(actualType: Type):
    RuntimeErrorException(20, "Time constraint must be of type DateTime, but is of type '${actualType.typeId}'")
