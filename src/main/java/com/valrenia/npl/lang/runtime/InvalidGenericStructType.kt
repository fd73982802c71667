/*
 * Reports a generic struct prototype id that is invalid for the given name.
 */
package com.valrenia.npl.lang.runtime

class InvalidGenericStructType(prototypeId: String, name: String) :
    RuntimeErrorException(52, "Invalid generic struct '$prototypeId' for '$name'")
