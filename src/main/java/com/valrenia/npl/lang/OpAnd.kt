/*
 * Binary AND operation node that passes its left and right operands to OpBinary.
 */
package com.valrenia.npl.lang

class OpAnd(lhs: Op, rhs: Op) : OpBinary(lhs, rhs)
