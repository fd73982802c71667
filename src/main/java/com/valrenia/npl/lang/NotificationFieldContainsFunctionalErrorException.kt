/*
 * Compile error with code 80. Its message comes from Error.notificationFieldContainsFunctional,
 * given the notification and field names; neither name is stored as a property.
 */
package com.valrenia.npl.lang

class NotificationFieldContainsFunctionalErrorException(
    notificationName: String,
    fieldName: String,
    sourceInfo: SourceInfo,
) : CompileErrorException(
        80,
        Error.notificationFieldContainsFunctional(notificationName, fieldName),
        sourceInfo,
    )
