/*
 * An equality node that passes both operands to OpBinary and adds no fields.
 */
package com.valrenia.npl.lang

public class OpEq(lhs: Op, rhs: Op) : OpBinary(lhs, rhs)
