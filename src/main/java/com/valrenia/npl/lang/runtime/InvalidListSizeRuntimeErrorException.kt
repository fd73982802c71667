/*
 * Reports a list argument whose size differs from the expected size, quoting both sizes.
 */
package com.valrenia.npl.lang.runtime

class InvalidListSizeRuntimeErrorException(list: String, expectedSize: Int, size: Int) :
    RuntimeErrorException(50, "List argument '$list' must have size $expectedSize, but has size $size")
