/*
 * Reports a method that cannot take the given argument types, listing their type ids; code 26.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.Type
import com.valrenia.dpl.lang.format

class ArgumentRuntimeErrorException(method: String, arguments: Collection<Type>) :
    RuntimeErrorException(26, "'$method' incompatible with argument(s) ${format(arguments.map { it.typeId })}")
