/*
 * Base for scope kinds; by default, parent-scope conflicts are not checked.
 */
package com.valrenia.npl.lang

sealed class ScopeContext {
    open val checkConflictsWithParentScope = false
}
