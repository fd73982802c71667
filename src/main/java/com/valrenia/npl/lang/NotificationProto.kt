/*
 * Proto specialised to NotificationType; it adds nothing beyond the type it passes to Proto.
 */
package com.valrenia.npl.lang

class NotificationProto(type: NotificationType) : Proto<NotificationType>(type)
