/*
 * Reports an operation that the operand types do not support; code 25; when operand2 is null, the
 * "and" part is left out.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.Type

class OperandIncompatibilityRuntimeErrorException(
    operation: Operation,
    operand1: Type,
    operand2: Type? = null,
) : RuntimeErrorException(
    25,
    "Illegal operation '$operation' for operands '${operand1.typeId}' ${operand2?.let { " and '$it'" } ?: ""}"
)
