/*
 * Runtime error naming a final state that a transition tried to leave.
 */
package com.valrenia.npl.lang.runtime

class IllegalFinalStateTransitionRuntimeErrorException(
    stateName: String
) : RuntimeErrorException(
    21,
    "Illegal attempt to transition out of final state '$stateName'"
)
