/*
 * A closure value tied to a VariableFrame; its storage copy reuses the same protoRef and passes
 * the frame through storageCopy.
 */
package com.valrenia.dpl.lang

import com.valrenia.dpl.lang.runtime.VariableFrame

class NotificationValue(protoRef: ProtoRef, override val frame: VariableFrame) :
    ClosureValue<VariableFrame>(protoRef) {
    override fun storageCopy(): NotificationValue =
        NotificationValue(protoRef, storageCopy(frame))
}
