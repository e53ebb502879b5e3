// Stand-in for the IDE's NotificationGroup: creates the group's notifications.
package com.intellij.notification;

public final class NotificationGroup {
    private final String id;

    NotificationGroup(String id) {
        this.id = id;
    }

    public Notification createNotification(String title, String content, NotificationType type) {
        return new Notification(id, title, content, type);
    }
}
