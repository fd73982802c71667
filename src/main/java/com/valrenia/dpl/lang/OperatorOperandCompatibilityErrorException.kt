/*
 * Reports compile error 33 when an operator meets operand types it can't act on; each public
 * constructor formats a message from the operator and operand type names and hands it to the
 * private constructor.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

/** Thrown when an operator is applied to operands it can't act on.
 *  */
class OperatorOperandCompatibilityErrorException private constructor(
    message: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(33, message, sourceInfo) {
    /**
     * One or two names pick the unary or binary message; any other count, including none, gets
     * generic text.
     */
    constructor(operator: String, operands: List<String>, sourceInfo: SourceInfo) : this(
        when (operands.size) {
            1 -> Error.unaryOperatorTypeMismatch(operator, operands[0])
            2 -> Error.binaryOperatorTypeMismatch(operator, operands[0], operands[1])
            else -> "Operator '$operator' type mismatch."
        },
        sourceInfo,
    )

    constructor(operator: String, left: String, right: String, sourceInfo: SourceInfo) : this(
        Error.binaryOperatorTypeMismatch(operator, left, right),
        sourceInfo,
    )

    constructor(operator: String, operand: String, sourceInfo: SourceInfo) : this(
        Error.unaryOperatorTypeMismatch(operator, operand),
        sourceInfo,
    )
}
