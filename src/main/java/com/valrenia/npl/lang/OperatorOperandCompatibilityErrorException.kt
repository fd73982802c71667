/*
 * Compile error 33 for operator operand type mismatches; each public constructor builds the
 * message text and hands it to the private constructor.
 */
package com.valrenia.npl.lang

class OperatorOperandCompatibilityErrorException private constructor(message: String, sourceInfo: SourceInfo) :
    CompileErrorException(33, message, sourceInfo) {

    constructor(operator: String, operands: List<String>, sourceInfo: SourceInfo) : this(
        when (operands.size) {
            1 -> Error.unaryOperatorTypeMismatch(operator, operands[0])
            2 -> Error.binaryOperatorTypeMismatch(operator, operands[0], operands[1])
            else -> "Operator '$operator' type mismatch."
        },
        sourceInfo
    )

    /**
     * Two-operand shortcut giving the same text as a list of size 2.
     */
    constructor(operator: String, left: String, right: String, sourceInfo: SourceInfo) : this(
        Error.binaryOperatorTypeMismatch(operator, left, right),
        sourceInfo
    )

    constructor(operator: String, operand: String, sourceInfo: SourceInfo) : this(
        Error.unaryOperatorTypeMismatch(operator, operand),
        sourceInfo
    )
}
