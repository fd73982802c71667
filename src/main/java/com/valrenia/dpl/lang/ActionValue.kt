/*
 * A closure value for an action that carries an obligation flag, an optional validity window and
 * its own variable frame.
 */
package com.valrenia.dpl.lang

import com.valrenia.dpl.lang.runtime.VariableFrame
import java.time.Instant

class ActionValue(
    protoRef: ProtoRef,
    val obligation: Boolean = false,
    val validFrom: Instant? = null,
    val validUntil: Instant? = null,
    override val frame: VariableFrame = VariableFrame(),
) : ClosureValue<VariableFrame>(protoRef) {
    /**
     * Keeps the text after the last slash, so a/b/Pay gives Pay; a name without a slash comes back
     * whole.
     */
    val localName: String
        get() = type.name.split("/").last()

    /**
     * Only the frame goes through storageCopy; all other fields are reused.
     */
    override fun storageCopy(): ActionValue =
        ActionValue(
            protoRef,
            obligation,
            validFrom,
            validUntil,
            storageCopy(frame),
        )
}
