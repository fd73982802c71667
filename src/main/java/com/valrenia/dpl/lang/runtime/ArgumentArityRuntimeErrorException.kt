/*
 * Reports a call given the wrong number of arguments; code 30.
 */
package com.valrenia.dpl.lang.runtime

class ArgumentArityRuntimeErrorException(val expected: Int, val actual: Int) :
    RuntimeErrorException(30, "Argument error, expected $expected arguments, but got $actual")
