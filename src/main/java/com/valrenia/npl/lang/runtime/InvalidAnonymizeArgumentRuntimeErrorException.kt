/*
 * Rejects a non-map anonymize argument, quoting the value's actual type.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Value

class InvalidAnonymizeArgumentRuntimeErrorException(value: Value) :
    RuntimeErrorException(56, "Argument value provided is not a map type, but instead `${value.type}`")
