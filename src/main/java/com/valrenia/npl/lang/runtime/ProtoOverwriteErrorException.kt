/*
 * Reports an attempt to overwrite an existing prototype, exposing its protoId as a property.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ProtoId

class ProtoOverwriteErrorException(val protoId: ProtoId) :
    RuntimeErrorException(47, "Attempt to overwrite existing prototype '$protoId'")
