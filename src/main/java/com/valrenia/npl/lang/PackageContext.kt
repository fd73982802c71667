/*
 * Scope context named after its package, exposing that name through NamedContext.
 */
package com.valrenia.npl.lang

class PackageContext(override val name: String) : ScopeContext(), NamedContext
