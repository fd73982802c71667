/*
 * Stateless singleton ScopeContext with no members of its own.
 */
package com.valrenia.npl.lang

object BlockContext : ScopeContext()
