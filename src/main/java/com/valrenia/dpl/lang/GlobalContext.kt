/*
 * Separate singleton ScopeContext, also built with null, distinct from FrameContext.
 */
package com.valrenia.dpl.lang

object GlobalContext : ScopeContext(null)
