/*
 * Runtime error for a method given argument types it can't accept, listing each argument's typeId
 * through the shared format helper.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.format

class ArgumentRuntimeErrorException(method: String, arguments: Collection<Type>) : RuntimeErrorException(
    26,
    "'$method' incompatible with argument(s) ${arguments.map { it.typeId }.format()}"
)
