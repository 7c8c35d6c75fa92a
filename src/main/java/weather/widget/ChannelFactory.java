package weather.widget;

import android.app.NotificationChannel;

/**
 * Creates {@link NotificationChannel} objects.
 */
public abstract class ChannelFactory
{

    /**
     * @return a new {@link NotificationChannel}
     */
    public static NotificationChannel createChannel(String id, CharSequence channelName, int importance)
    {
        // NotificationChannel needs API 26 or later. importance takes NotificationManager
        // IMPORTANCE_* values.
        return new NotificationChannel(id, channelName, importance);
    }
}
