/*
 * Reports an assertion whose value is not boolean, naming its type id.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Type

class NonBooleanAssertionRuntimeErrorException(type: Type) :
    RuntimeErrorException(15, "Assertion must be boolean, but is of type '${type.typeId}'")
