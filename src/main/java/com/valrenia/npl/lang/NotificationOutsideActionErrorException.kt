/*
 * Compile error with code 42 whose message Error.notificationOutsideAction builds with no
 * arguments, so only the source location varies.
 */
package com.valrenia.npl.lang

class NotificationOutsideActionErrorException(
    sourceInfo: SourceInfo,
) : CompileErrorException(42, Error.notificationOutsideAction(), sourceInfo)
