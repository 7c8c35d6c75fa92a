package weather.widget;

import com.rallenex.hkwxhd.R;

/**
 * Drawable ids, as aliases of R.drawable. The warning, city and icon group runs are
 * consecutive ids, so code adds an offset to their first member.
 */
public final class DrawableRes {
    public static final int blank = R.drawable.blank;
    public static final int cityWeatherIconBase = R.drawable.city00;
    public static final int iconGroup50 = R.drawable.main50;
    public static final int iconGroup60 = R.drawable.main60;
    public static final int iconGroup70 = R.drawable.main70;
    public static final int iconGroup80 = R.drawable.main80;
    public static final int iconGroup90 = R.drawable.main90;
    public static final int noWeather = R.drawable.noweather;
    public static final int noWeatherIcon = R.drawable.noweather;
    public static final int updateAvailable = R.drawable.update_available;
    public static final int warn1 = R.drawable.warn01;
    public static final int warningIconBase = R.drawable.warn01;
}
