/*
 * Checks call arguments against a parameter list. checkArguments first checks the count through
 * checkArgumentsArity. It then checks each argument paired with a parameter against that
 * parameter's type, and checks any extra vararg arguments against the last parameter's type; the
 * first mismatch throws.
 */
@file:JvmName("AnalyzerKt")

package com.valrenia.npl.lang

internal fun checkArgumentsArity(
    sourceInfo: SourceInfo,
    argumentsSize: Int,
    parameters: List<Parameter>,
    isVararg: Boolean,
) {
    if (isVararg) {
        // The last parameter may receive zero arguments and there is no upper bound; with 3
        // parameters at least 2 arguments are needed, and optional flags are ignored.
        if (argumentsSize < parameters.size - 1) {
            throw ArgumentArityErrorException(argumentsSize, parameters.size - 1, null, null, sourceInfo)
        }
    } else {
        val mandatoryArguments = parameters.count { !it.optional }
        // For 3 parameters with one optional, only 2 or 3 arguments pass.
        if (argumentsSize > parameters.size || argumentsSize < mandatoryArguments) {
            throw ArgumentArityErrorException(argumentsSize, mandatoryArguments, parameters.size, null, sourceInfo)
        }
    }
}

internal fun checkArguments(
    sourceInfo: SourceInfo,
    type: AcceptsParameters,
    arguments: List<Pair<SourceInfo, TypeRef>>,
    isOperator: Boolean = false,
) {
    val expected = type.parameters
    checkArgumentsArity(sourceInfo, arguments.size, expected, type.isVararg)

    // zip stops at the shorter list, so omitted optional parameters are not type-checked.
    expected.zip(arguments).forEach { (param, arg) ->
        checkArgType(isOperator, type, arguments, sourceInfo, param.type, arg)
    }

    if (type.isVararg) {
        // The zip above already matched the argument at the last parameter's index, so only
        // arguments past that are checked here.
        val varargArgs = arguments.drop(expected.size)
        varargArgs.forEach { arg ->
            checkArgType(isOperator, type, arguments, sourceInfo, expected.last().type, arg)
        }
    }
}

private fun checkArgType(
    isOperator: Boolean,
    type: AcceptsParameters,
    arguments: List<Pair<SourceInfo, TypeRef>>,
    sourceInfo: SourceInfo,
    param: TypeRef,
    arg: Pair<SourceInfo, TypeRef>,
) {
    if (!param.accepts(arg.second)) {
        // Operator errors list every operand's type at the call's position, while other errors
        // point at the offending argument's own source.
        if (isOperator) {
            throw OperatorOperandCompatibilityErrorException(
                (type as FunctionType).name,
                arguments.map {
                    it.second.toDisplayString()
                },
                sourceInfo,
            )
        } else {
            throw ArgumentTypeErrorException(
                arg.second.toDisplayString(),
                param.toDisplayString(),
                arg.first,
            )
        }
    }
}
