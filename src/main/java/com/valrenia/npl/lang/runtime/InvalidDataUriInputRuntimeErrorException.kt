/*
 * Reports invalid data URI input, echoing the raw input into the message.
 */
package com.valrenia.npl.lang.runtime

class InvalidDataUriInputRuntimeErrorException(input: String) :
    RuntimeErrorException(16, "Invalid data uri input: $input")
