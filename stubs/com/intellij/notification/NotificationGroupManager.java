// Stand-in for the IDE's NotificationGroupManager: holds the notification groups that the host registered from plugin.xml.
package com.intellij.notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationGroupManager {
    private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();
    private final Map<String, NotificationGroup> groups = new ConcurrentHashMap<>();

    public static NotificationGroupManager getInstance() {
        return INSTANCE;
    }

    public void registerNotificationGroup(String id) {
        groups.putIfAbsent(id, new NotificationGroup(id));
    }

    public NotificationGroup getNotificationGroup(String id) {
        return groups.get(id);
    }
}
