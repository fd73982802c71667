/*
 * Reports a value that is not an integer; code 28.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.Value

class InvalidIntegerRuntimeErrorException(value: Value) :
    RuntimeErrorException(28, "Value '$value' is not an integer")
