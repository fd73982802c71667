/*
 * Reports an attempt to transition out of a final state; code 21.
 */
package com.valrenia.dpl.lang.runtime

class IllegalFinalStateTransitionRuntimeErrorException(stateName: String) :
    RuntimeErrorException(21, "Illegal attempt to transition out of final state '$stateName'")
