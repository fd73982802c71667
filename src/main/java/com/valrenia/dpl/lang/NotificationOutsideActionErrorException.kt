/*
 * Compile error 42, for a notification used outside an action; it needs only a source location.
 */
package com.valrenia.dpl.lang

import com.valrenia.util.SourceInfo

class NotificationOutsideActionErrorException(sourceInfo: SourceInfo) :
    CompileErrorException(42, Error.notificationOutsideAction(), sourceInfo)
