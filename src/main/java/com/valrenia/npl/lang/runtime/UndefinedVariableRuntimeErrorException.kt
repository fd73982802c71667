/*
 * Code 6 error for a variable name that cannot be resolved.
 */
package com.valrenia.npl.lang.runtime

class UndefinedVariableRuntimeErrorException(variableName: String):
    RuntimeErrorException(6, "Undefined variable '$variableName'")
