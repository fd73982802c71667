/*
 * Holds two private string markers for the MultiAgentKt file class.
 */
@file:JvmName("MultiAgentKt")

package com.valrenia.npl.lang

private const val IMPLICIT = "<implicit>"

private const val SYSTEM_CLAIM_VALUE = "<system>"
