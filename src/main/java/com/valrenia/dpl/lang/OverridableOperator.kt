/*
 * Operator named by a method; isOperator checks a name against UnaryOperator.all plus
 * BinaryOperator.all.
 */
package com.valrenia.dpl.lang

data class OverridableOperator(val methodName: String) : Operator() {
    companion object {
        val all: List<String> = UnaryOperator.all + BinaryOperator.all

        fun isOperator(name: String): Boolean {
            return name in all
        }
    }
}
