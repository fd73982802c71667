/*
 * Prototype bound to a StatesType; copying it to storage returns the same instance.
 */
package com.valrenia.dpl.lang

public class StatesProto(type: StatesType) : Proto<StatesType>(type = type) {
    override fun storageCopy(): StatesProto = this
}
