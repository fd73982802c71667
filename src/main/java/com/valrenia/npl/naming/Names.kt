/*
 * Converts dotted namespaces to slash-separated package paths and back; the reverse conversions
 * trim outer slashes first.
 */
package com.valrenia.npl.naming

private const val namespaceDelimiter = "."
const val packagePathDelimiter = "/"
const val typeDelimiter = packagePathDelimiter

fun String.namespaceToPackagePath() = this.replace(namespaceDelimiter, packagePathDelimiter)

/**
 * E.g. "/a/b/" becomes "a.b".
 */
fun String.packagePathToNamespace() = this.trim('/').replace(packagePathDelimiter, namespaceDelimiter)

fun String.qualifiedTypeNameToNamespace() = this.trim('/').replace(typeDelimiter, namespaceDelimiter)
