/*
 * Reports a notify whose target is not a notification, naming its type; code 22.
 */
package com.valrenia.dpl.lang.runtime

import com.valrenia.dpl.lang.Type

class NotifyTypeRuntimeErrorException(actualType: Type) :
    RuntimeErrorException(22, "Notify must target a notification, but is of type '${actualType.typeId}'")
