/*
 * Deprecated closure value that builds its own VariableFrame for each instance.
 */
package com.valrenia.dpl.lang

import com.valrenia.dpl.lang.runtime.VariableFrame

@Deprecated(message = "Use StatesValue instead")
class LegacyStatesValue(protoRef: ProtoRef) : ClosureValue<VariableFrame>(protoRef), Legacy {
    override val frame = VariableFrame()

    /**
     * Returns the same instance, so every storage copy shares this frame.
     */
    override fun storageCopy() = this
}
