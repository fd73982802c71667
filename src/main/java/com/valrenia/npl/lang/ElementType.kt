/*
 * Kinds of element: constructor, action, builtin, function, or None.
 */
package com.valrenia.npl.lang

enum class ElementType {
    Constructor,
    Action,
    Builtin,
    Function,
    None
}
