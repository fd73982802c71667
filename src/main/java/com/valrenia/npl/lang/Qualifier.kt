package com.valrenia.npl.lang

/**
 * The common base type of qualifiers.
 */
sealed class Qualifier : SourceNode()
