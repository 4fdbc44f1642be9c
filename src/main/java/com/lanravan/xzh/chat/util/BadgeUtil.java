package com.lanravan.xzh.chat.util;

import android.app.Notification;
import android.content.Context;

/**
 * Launcher badge (unread count on the app icon). Vendor launchers differ; this sets the count the
 * standard way, as the number carried by the notification, which launchers that show
 * notification badges read.
 */
public final class BadgeUtil {

    private BadgeUtil() {
    }

    public static void setBadgeCount(Notification notification, Context context, int count) {
        notification.number = Math.max(count, 0);
    }

    public static void resetBadgeCount(Notification notification, Context context) {
        setBadgeCount(notification, context, 0);
    }
}
