/*
 * A thunk scope context that carries a name and an optional type reference.
 */
package com.valrenia.npl.lang

class ProtocolContext(override val name: String, val type: TypeRef?) : ThunkScopeContext(), NamedContext
