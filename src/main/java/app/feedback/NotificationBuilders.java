/*
 * Wraps creation of a Notification.Builder bound to a notification channel.
 */
package app.feedback;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {
    /**
     * The channel-id constructor exists only from API level 26.
     */
    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
