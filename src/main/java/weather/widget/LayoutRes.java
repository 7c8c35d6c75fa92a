/*
 * Each field holds an R.layout value; most share its name, but notifyLayout and notifyLayoutApi30
 * alias R.layout.notify and notify_api30.
 */
package weather.widget;

import com.rallenex.hkwxhd.R;

/**
 * Layout ids, as aliases of R.layout.
 */
public final class LayoutRes {
    public static final int about_dialog = R.layout.about_dialog;
    public static final int api_dialog = R.layout.api_dialog;
    public static final int city_item = R.layout.city_item;
    public static final int major_city = R.layout.major_city;
    public static final int text_page = R.layout.text_page;
    /**
     * AppHost places its test widget with R.layout.widget, the same id as this field.
     */
    public static final int widget = R.layout.widget;
    public static final int widget_keyguard = R.layout.widget_keyguard;
    public static final int widget_v27 = R.layout.widget_v27;
    public static final int notifyLayout = R.layout.notify;
    public static final int notifyLayoutApi30 = R.layout.notify_api30;
}
