/*
 * Sealed root, so the when in ProtocolState.withAppliedEvent must handle every subclass.
 */
package com.valrenia.dpl.lang

sealed class ProtocolMutationEvent : HasProtocolId()
