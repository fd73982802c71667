/*
 * Wraps a closure's prototype reference and variable frame as a callable function value.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.VariableFrame

class FunctionValue(
    protoRef: ProtoRef,
    frame: VariableFrame,
) : ClosureValue(protoRef, frame) {
}
