/*
 * Extends plain RuntimeException rather than RuntimeErrorException, and reports both the requested
 * and the current API version strings.
 */
package com.valrenia.npl.lang.runtime

class ApiVersionMismatchException(requestedVersion: String, currentVersion: String) : RuntimeException(
    "Requested NPL API version is '$requestedVersion' but current version is '$currentVersion'"
)
