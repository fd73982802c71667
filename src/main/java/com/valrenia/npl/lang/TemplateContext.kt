package com.valrenia.npl.lang

/**
 * Scope context used while struct template parameters are defined.
 */
object TemplateContext : ScopeContext()
