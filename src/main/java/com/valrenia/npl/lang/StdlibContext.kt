/*
 * Singleton ScopeContext subclass that declares no members of its own.
 */
package com.valrenia.npl.lang

object StdlibContext : ScopeContext()
