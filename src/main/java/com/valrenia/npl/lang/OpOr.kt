/*
 * Or node that passes both operands straight through to OpBinary.
 */
package com.valrenia.npl.lang

class OpOr(lhs: Op, rhs: Op) : OpBinary(lhs, rhs)
