/*
 * Reports operands incompatible with an operation; a null operand2 yields singular "operand" with
 * one type id, otherwise both ids.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Type

class OperandIncompatibilityRuntimeErrorException(
    operation: Operation,
    operand1: Type,
    operand2: Type? = null,
) : RuntimeErrorException(
    25,
    "Illegal operation '$operation' for operand${if (operand2 != null) "s" else ""}" +
        " '${operand1.typeId}'" + if (operand2 != null) " and '${operand2.typeId}'" else "",
)
