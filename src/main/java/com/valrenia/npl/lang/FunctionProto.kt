/*
 * Pairs a function type with a capture choice and the preamble, body, optional postamble and
 * requirements.
 */
package com.valrenia.npl.lang

class FunctionProto(
    actualType: FunctionType,
    val capture: Capture,
    val preamble: OpChunk,
    val body: Op,
    val postamble: Op?,
    val requirements: Op,
) : Proto<FunctionType>(actualType) {
    /**
     * Either nothing, everything, or only the listed lexical names.
     */
    sealed class Capture {
        object None : Capture()
        object All : Capture()
        class Lexicals(val lexicals: List<String>) : Capture()
    }
}
