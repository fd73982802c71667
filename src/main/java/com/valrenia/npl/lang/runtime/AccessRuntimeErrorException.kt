/*
 * Runtime error for accessing a proto id that has no @api annotation; the id stays readable.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.ProtoId

class AccessRuntimeErrorException(
    val protoId: ProtoId
) : RuntimeErrorException(
    39, "Cannot access '$protoId', it has no @api annotation"
)
