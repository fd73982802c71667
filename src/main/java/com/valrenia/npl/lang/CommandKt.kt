/*
 * Package-internal helper that returns a fresh random CommandId on each call.
 */
@file:JvmName("CommandKt")

package com.valrenia.npl.lang

internal fun id(): CommandId = CommandId.randomUUID()
