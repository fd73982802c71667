/*
 * Root type of every event the debugger channel publishes.
 */
package com.valrenia.npl.lang.runtime.plugin

sealed class DebuggerEvent
