/*
 * Wraps a deployment failure, copying the wrapped exception's message as its own.
 */
package com.valrenia.npl.lang.runtime

class SourceDeploymentException(override val cause: Exception) : RuntimeException(cause.message)
