/*
 * Reports a required argument that was not supplied, naming it.
 */
package com.valrenia.npl.lang.runtime

class MissingArgumentRuntimeErrorException(name: String) :
    RuntimeErrorException(59, "Missing required argument '$name'")
