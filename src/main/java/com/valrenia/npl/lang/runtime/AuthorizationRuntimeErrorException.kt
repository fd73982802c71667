/*
 * Runtime error with a fixed, argument-free message saying that no security context was found.
 */
package com.valrenia.npl.lang.runtime

class AuthorizationRuntimeErrorException : RuntimeErrorException(
    41, "No security context found"
)
