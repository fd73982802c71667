/*
 * Kinds of dispatch element; only Constructor changes how DispatchElement builds its name.
 */
package com.valrenia.dpl.lang

@Suppress("EnumEntryName")
enum class ElementType {
    Constructor,
    Action,
    Builtin,
    Function,
    None
}
