/*
 * Sealed value carrying a type; toRef wraps that type in a ProtoRef.
 */
package com.valrenia.dpl.lang

sealed class Proto<T : Type>(override val type: T) : Value() {
    open fun toRef(): ProtoRef {
        return ProtoRef(type)
    }
}
