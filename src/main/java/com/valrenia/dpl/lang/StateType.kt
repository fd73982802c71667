/*
 * Singleton type for single states; it accepts a value only when it is a StateValue.
 */
package com.valrenia.dpl.lang

public object StateType : Type(name = "state") {
    public const val ANONYMOUS: String = ""

    override fun acceptsValue(input: Value): Boolean = input is StateValue
}
