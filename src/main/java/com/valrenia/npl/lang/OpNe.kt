/*
 * Not-equal node that passes both operands straight through to OpBinary.
 */
package com.valrenia.npl.lang

class OpNe(lhs: Op, rhs: Op) : OpBinary(lhs, rhs)
