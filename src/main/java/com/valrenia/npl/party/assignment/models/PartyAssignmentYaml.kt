/*
 * Prefixes a slash to namespaceToPackagePath's result to form an untagged prototype path.
 */
package com.valrenia.npl.party.assignment.models

import com.valrenia.npl.naming.namespaceToPackagePath

internal fun String.toPackagePath(): String = "/" + namespaceToPackagePath()
