/*
 * Posts notifications through the notification group the platform has registered under
 * NOTIFICATION_GROUP.
 */
package com.ellera.astock.ui.notification

import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project

object Notifier {
    private const val NOTIFICATION_GROUP = "com.ellera.astock.ui.notification.simple"

    /**
     * The type defaults to information. With a null project, the notification is not tied to any
     * project.
     */
    private fun showNotification(
        content: String,
        type: NotificationType = NotificationType.INFORMATION,
        project: Project? = null
    ) {
        NotificationGroupManager.getInstance()
            .getNotificationGroup(NOTIFICATION_GROUP)
            .createNotification(content, type).notify(project)
    }
}
