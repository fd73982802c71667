/*
 * Wraps an operator's method name; the companion checks any name against every unary and binary
 * operator.
 */
package com.valrenia.npl.lang

data class OverridableOperator(val methodName: String) : Operator() {

    companion object {
        val all = UnaryOperator.all + BinaryOperator.all

        fun isOperator(name: String) = all.contains(name)
    }
}
