/*
 * Reports a non-integer value, embedding the value's string form in the message.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Value

class InvalidIntegerRuntimeErrorException(value: Value) :
    RuntimeErrorException(28, "Value '$value' is not an integer")
