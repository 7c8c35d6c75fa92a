package weather.widget;

import android.content.Context;
import android.content.pm.ShortcutInfo;

/**
 * Creates {@link android.content.pm.ShortcutInfo.Builder} objects.
 */
public abstract class ShortcutFactory
{

    /**
     * @return a new {@link android.content.pm.ShortcutInfo.Builder} for the given shortcut id
     */
    public static ShortcutInfo.Builder newShortcutBuilder(Context context, String name)
    {
        // The name becomes the shortcut id, which identifies the shortcut within the app.
        return new ShortcutInfo.Builder(context, name);
    }
}
