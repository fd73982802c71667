/*
 * Compile error with code 39. Its message is built by Error.notANotification from the name and the
 * actual type found, and both are kept as properties.
 */
package com.valrenia.npl.lang

class NotANotificationErrorException(val notificationName: String, val actualType: String, sourceInfo: SourceInfo) :
    CompileErrorException(
        39,
        Error.notANotification(
            notificationName,
            actualType,
        ),
        sourceInfo,
    )
