package com.valrenia.npl.lang

public const val STDLIB_ROOT_PKG_NAME: String = "lang"

internal fun createInstanceException(
    name: String,
    usageSite: SourceInfo?,
    fallback: String,
): RuntimeException =
    usageSite?.let {
        TypeExpectedErrorException(name, usageSite)
    } ?: IllegalStateException(fallback)
