/*
 * Code 11 error for setting a field that a struct does not declare.
 */
package com.valrenia.npl.lang.runtime

class UnknownFieldSetRuntimeErrorException(field: String, struct: String) :
    RuntimeErrorException(11, "Attempt to set unknown field '$field' on struct '$struct'")
