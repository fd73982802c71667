/*
 * Struct type PcallFail with a single text member named message.
 */
package com.valrenia.dpl.lang

object PcallFailType : StructType(
    name = "PcallFail",
    params = listOf(Member("message", TextType)),
)
