/*
 * Pairs a notification id with a string payload in one immutable data class, compared by value.
 */
package com.valrenia.amqp

import com.valrenia.npl.lang.NotificationId

data class AmqpMessage(
    val id: NotificationId,
    val payload: String,
)
