/*
 * Code 4 error for a prototype id with no matching prototype.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ProtoId

class UnknownPrototypeRuntimeErrorException(val protoId: ProtoId):
    RuntimeErrorException(4, "Unknown prototype '$protoId'")
