/*
 * Reports a prototype id that cannot become a ProtoId, passing along the optional cause.
 */
package com.valrenia.npl.lang.runtime

class ProtoIdInstantiationErrorException(prototypeId: String, cause: Throwable?) :
    RuntimeErrorException(63, "ProtoId cannot be instantiated from prototypeId: '$prototypeId'", cause)
