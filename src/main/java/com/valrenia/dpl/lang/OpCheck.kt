/*
 * Op node with a name, a Type and one child op; storageCopy copies the child recursively.
 */
package com.valrenia.dpl.lang

data class OpCheck(
    val name: String,
    val type: Type,
    val value: Op,
) : Op() {
    override fun children() = listOf(value)

    override fun storageCopy() = OpCheck(
        name,
        type,
        value.storageCopy(),
    )
}
