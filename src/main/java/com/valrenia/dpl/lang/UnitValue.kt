/*
 * Singleton value of UnitType; storageCopy returns itself because only one instance exists.
 */
package com.valrenia.dpl.lang

object UnitValue : Value() {
    override val type: UnitType = UnitType

    override fun storageCopy(): UnitValue {
        return this
    }
}
