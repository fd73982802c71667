/*
 * Wraps a NotificationType as a Proto whose storage copy is the same instance, so the proto is
 * shared rather than duplicated.
 */
package com.valrenia.dpl.lang

class NotificationProto(type: NotificationType) : Proto<NotificationType>(type) {
    override fun storageCopy(): NotificationProto = this
}
