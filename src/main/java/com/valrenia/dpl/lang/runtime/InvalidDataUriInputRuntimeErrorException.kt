/*
 * Reports malformed data URI input, echoing it in the message; code 16.
 */
package com.valrenia.dpl.lang.runtime

class InvalidDataUriInputRuntimeErrorException(input: String) :
    RuntimeErrorException(16, "Invalid data uri input: $input")
