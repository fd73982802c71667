/*
 * Singleton ScopeContext built with null, shared by every use of FrameContext.
 */
package com.valrenia.dpl.lang

object FrameContext : ScopeContext(null)
