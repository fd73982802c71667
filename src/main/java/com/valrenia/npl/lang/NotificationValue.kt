/*
 * Closure value for a notification; it hands a proto reference and a variable frame straight to
 * ClosureValue.
 */
package com.valrenia.npl.lang

import com.valrenia.npl.lang.runtime.VariableFrame

class NotificationValue(protoRef: ProtoRef, frame: VariableFrame) : ClosureValue(protoRef, frame)
