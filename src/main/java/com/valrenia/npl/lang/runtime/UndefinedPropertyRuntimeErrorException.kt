/*
 * Code 20-style lookup failure: code 7, property missing on the given type's typeId.
 */
package com.valrenia.npl.lang.runtime

import com.valrenia.npl.lang.Type

class UndefinedPropertyRuntimeErrorException(propertyName: String, type: Type):
    RuntimeErrorException(7, "Undefined property '$propertyName' on '${type.typeId}'")
