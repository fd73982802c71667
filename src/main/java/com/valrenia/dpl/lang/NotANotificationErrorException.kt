/*
 * Compile error 39, for a name expected to be a notification that has another type, which is
 * reported as actualType.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class NotANotificationErrorException(val notificationName: String, val actualType: String, sourceInfo: SourceInfo) :
    CompileErrorException(39, Error.notANotification(notificationName, actualType), sourceInfo)
