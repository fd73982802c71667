/*
 * Runtime error with code 47 whose message names the prototype id being overwritten.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ProtoId

class PrototypeOverwriteErrorException(
    val protoId: ProtoId,
) : RuntimeErrorException(47, "Attempt to overwrite existing prototype '$protoId'")
