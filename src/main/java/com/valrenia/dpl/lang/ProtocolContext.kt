package com.valrenia.dpl.lang

/** A protocol context. */
public class ProtocolContext(override val name: String) : ThunkScopeContext(), NamedContext
