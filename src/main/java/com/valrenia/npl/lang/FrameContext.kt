/*
 * Singleton scope context that adds no members of its own.
 */
package com.valrenia.npl.lang

object FrameContext : ScopeContext()
