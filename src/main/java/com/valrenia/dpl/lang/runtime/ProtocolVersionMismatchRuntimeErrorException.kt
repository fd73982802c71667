/*
 * Reports a required protocol version that differs from the actual version; code 8.
 */
package com.valrenia.dpl.lang.runtime

class ProtocolVersionMismatchRuntimeErrorException(val required: Long, val actual: Long) :
    RuntimeErrorException(8, "Required protocol version '$required' did not match actual version '$actual'")
