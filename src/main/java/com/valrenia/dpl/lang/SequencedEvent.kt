package com.valrenia.dpl.lang

/**
 * Domain object represents a sequenced event.
 *
 * @param T type of the sequenced event
 */
data class SequencedEvent<T>(
    /**
     * Sequence of the event in context of a [key].
     */
    val sequence: Long,
    /**
     * Key of the event and/or partition.
     */
    val key: String,
    /**
     * The event.
     */
    val event: T,
)
