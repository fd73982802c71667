/*
 * Children are the receiver first, then the map's values; keys are not nodes.
 */
package com.valrenia.npl.lang

data class OpWith(
    val receiver: Op,
    val values: Map<String, Op>
) : Op() {

    override fun children(): List<Op> {
        return listOf(receiver) + values.values
    }

}
