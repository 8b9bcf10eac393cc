// Stand-in for the IntelliJ Platform API, for running the plug-in without the IDE.
package com.intellij.notification

import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR }

class Notification(val groupId: String, val content: String, val type: NotificationType) {
    /**
     * Prints to standard output here, whereas the platform shows an IDE notification balloon.
     */
    fun notify(project: Project?) = println("[$type] $groupId: $content")
}

class NotificationGroup(val displayId: String) {
    fun createNotification(content: String, type: NotificationType) = Notification(displayId, content, type)
}

class NotificationGroupManager private constructor() {
    fun getNotificationGroup(groupId: String) = NotificationGroup(groupId)

    companion object {
        private val instance = NotificationGroupManager()
        @JvmStatic fun getInstance() = instance
    }
}
