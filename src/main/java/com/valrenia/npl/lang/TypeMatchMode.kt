package com.valrenia.npl.lang

/**
 * Mode used when checking whether types match.
 */
@Deprecated("To be removed when type erasure of Collections is fixed")
public enum class TypeMatchMode {
    Exact,
    UnionAware,
}
