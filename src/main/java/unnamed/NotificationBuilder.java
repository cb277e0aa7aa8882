package unnamed;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * androidx's NotificationCompat.Builder with its settings as fields: build() applies them, with
 * the small icon and the flags taken from the template notification.
 */
public final class NotificationBuilder extends NotificationCompat.Builder {
    public final Notification notification = new Notification();
    public RemoteViews contentView;
    public RemoteViews bigContentView;
    public int priority;
    public int visibility;
    public String category;

    public NotificationBuilder(Context context, String channelId) {
        super(context, channelId);
    }

    public void setFlag(int mask, boolean value) {
        notification.flags = value ? notification.flags | mask : notification.flags & ~mask;
    }

    @Override
    public Notification build() {
        setSmallIcon(notification.icon);
        setCustomContentView(contentView);
        setCustomBigContentView(bigContentView);
        setPriority(priority);
        setVisibility(visibility);
        setCategory(category);
        Notification built = super.build();
        built.flags |= notification.flags;
        return built;
    }
}
