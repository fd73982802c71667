package com.valrenia.dpl.lang

class FunctionProto(
    type: FunctionType,
    val capture: Capture,
    val preamble: OpChunk,
    val body: Op,
    val postamble: Op?
) : Proto<FunctionType>(type) {
    sealed class Capture {
        object None : Capture()
        object All : Capture()
        class Lexicals(val lexicals: List<String>) : Capture()
    }

    /**
     * Copies the preamble, body and postamble, but shares type and capture with the original, so
     * those must not be mutated.
     */
    override fun storageCopy() = FunctionProto(
        type,
        capture,
        preamble.storageCopy(),
        body.storageCopy(),
        (postamble)?.storageCopy()
    )
}
