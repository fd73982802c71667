package com.valrenia.npl.lang

/**
 * Thrown when a debugging client stops an evaluation; the call stack runs from the outermost frame
 * to the stopped location.
 */
class EvaluationStoppedException(
    val location: Location,
    val callStack: List<Location>,
) : RuntimeException("Evaluation stopped at $location")
