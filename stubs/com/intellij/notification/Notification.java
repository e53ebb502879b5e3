// Stand-in for the IDE's Notification: notify shows it by printing its type, title and content.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

public final class Notification {
    private final String groupId;
    private final String title;
    private final String content;
    private final NotificationType type;

    Notification(String groupId, String title, String content, NotificationType type) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public void notify(Project project) {
        System.out.println("[" + groupId + "] " + type + ": " + title + " - " + content);
    }
}
