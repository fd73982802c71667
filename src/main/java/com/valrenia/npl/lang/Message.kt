/*
 * Pairs a notification with the instant at which it was created.
 */
package com.valrenia.npl.lang

import java.time.Instant

data class Message(
    val created: Instant,
    val notification: Notification,
)
