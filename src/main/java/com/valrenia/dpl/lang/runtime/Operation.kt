/*
 * Names the arithmetic, logical and comparison operations that appear in operand errors.
 */
package com.valrenia.dpl.lang.runtime

enum class Operation {
    add,
    concatenate,
    subtract,
    multiply,
    divide,
    remainder,
    negate,
    not,
    or,
    and,
    gt,
    lt,
    ge,
    le
}
