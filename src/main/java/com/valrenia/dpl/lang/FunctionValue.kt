/*
 * Pairs a ProtoRef with its VariableFrame; storageCopy rebuilds the value around
 * frame.storageCopy().
 */
package com.valrenia.dpl.lang

import com.valrenia.dpl.lang.runtime.VariableFrame

class FunctionValue(
    protoRef: ProtoRef,
    override val frame: VariableFrame
) : ClosureValue<VariableFrame>(protoRef) {

    override fun storageCopy() = FunctionValue(protoRef, frame.storageCopy())
}
