/*
 * Reports an assertion whose value is not boolean, naming that type; code 15.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.Type

class NonBooleanAssertionRuntimeErrorException(actualType: Type) :
    RuntimeErrorException(15, "Assertion must be boolean, but is of type '${actualType.typeId}'")
