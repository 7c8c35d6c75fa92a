/*
 * Groups resource ids for the main screen into nested classes by kind, each field an alias of a
 * field of the generated R class. Some aliases rename: StringRes fields ending En and Zh point at
 * R names ending _e and _c. The top-level IdRes, StringRes and DrawableRes of this package are
 * separate classes. updateTime, humidityLabel, uvLabel, weatherIcon and weatherText appear in both
 * IdRes classes with the same R.id.
 */
package weather.widget;

import com.rallenex.hkwxhd.R;

/**
 * Resource ids of the main screen, as aliases of R fields.
 */
public final class AppResources {
    /**
     * View ids of the main screen.
     */
    public static final class IdRes {
        /**
         * Title and text of the announcement; MainScreenTest expects the EAnnounce or CAnnounce
         * text in announcement.
         */
        public static final int announceTitle = R.id.announceTitle;
        public static final int announcement = R.id.announcement;
        public static final int areaTitle = R.id.areaTitle;
        public static final int currentTemp = R.id.currentTemp;
        /**
         * Nine date ids for forecast days 0 to 8; dayDetail and dayIcon below use the same
         * indexes.
         */
        public static final int dayDate0 = R.id.dayDate0;
        public static final int dayDate1 = R.id.dayDate1;
        public static final int dayDate2 = R.id.dayDate2;
        public static final int dayDate3 = R.id.dayDate3;
        public static final int dayDate4 = R.id.dayDate4;
        public static final int dayDate5 = R.id.dayDate5;
        public static final int dayDate6 = R.id.dayDate6;
        public static final int dayDate7 = R.id.dayDate7;
        public static final int dayDate8 = R.id.dayDate8;
        public static final int dayDetail0 = R.id.dayDetail0;
        public static final int dayDetail1 = R.id.dayDetail1;
        public static final int dayDetail2 = R.id.dayDetail2;
        public static final int dayDetail3 = R.id.dayDetail3;
        public static final int dayDetail4 = R.id.dayDetail4;
        public static final int dayDetail5 = R.id.dayDetail5;
        public static final int dayDetail6 = R.id.dayDetail6;
        public static final int dayDetail7 = R.id.dayDetail7;
        public static final int dayDetail8 = R.id.dayDetail8;
        public static final int dayIcon0 = R.id.dayIcon0;
        public static final int dayIcon1 = R.id.dayIcon1;
        public static final int dayIcon2 = R.id.dayIcon2;
        public static final int dayIcon3 = R.id.dayIcon3;
        public static final int dayIcon4 = R.id.dayIcon4;
        public static final int dayIcon5 = R.id.dayIcon5;
        public static final int dayIcon6 = R.id.dayIcon6;
        public static final int dayIcon7 = R.id.dayIcon7;
        public static final int dayIcon8 = R.id.dayIcon8;
        /**
         * forecastTitle has an En/Zh string pair in StringRes below, as do announceTitle and
         * areaTitle.
         */
        public static final int forecastTitle = R.id.forecastTitle;
        public static final int humidityLabel = R.id.humidityLabel;
        public static final int humidityValue = R.id.humidityValue;
        /**
         * Root view of the main screen; AppHost prints the texts below it.
         */
        public static final int mainLayout = R.id.mainLayout;
        public static final int updateLabel = R.id.updateLabel;
        public static final int updateTime = R.id.updateTime;
        public static final int uvLabel = R.id.uvLabel;
        public static final int uvValue = R.id.uvValue;
        /**
         * Ten warning slots, 0 to 9; MainScreenTest expects slots past MaxWarn to show the blank
         * drawable.
         */
        public static final int warning0 = R.id.warning0;
        public static final int warning1 = R.id.warning1;
        public static final int warning2 = R.id.warning2;
        public static final int warning3 = R.id.warning3;
        public static final int warning4 = R.id.warning4;
        public static final int warning5 = R.id.warning5;
        public static final int warning6 = R.id.warning6;
        public static final int warning7 = R.id.warning7;
        public static final int warning8 = R.id.warning8;
        public static final int warning9 = R.id.warning9;
        public static final int weatherIcon = R.id.weatherIcon;
        public static final int weatherText = R.id.weatherText;
    }

    /**
     * Layout of the main screen.
     */
    public static final class LayoutRes {
        public static final int main = R.layout.main;
    }

    /**
     * Titles and notification channel names of the main screen.
     */
    public static final class StringRes {
        public static final int announceTitleEn = R.string.announce_title_e;
        public static final int announceTitleZh = R.string.announce_title_c;
        public static final int areaTitleEn = R.string.area_title_e;
        public static final int areaTitleZh = R.string.area_title_c;
        public static final int channelInfoEn = R.string.channel_info_e;
        public static final int channelInfoZh = R.string.channel_info_c;
        public static final int channelWarningEn = R.string.channel_warning_e;
        public static final int channelWarningZh = R.string.channel_warning_c;
        public static final int forecastTitleEn = R.string.forecast_title_e;
        public static final int forecastTitleZh = R.string.forecast_title_c;
    }

    /**
     * Drawables of the main screen; warningBase is the first of the consecutive warning icons.
     */
    public static final class DrawableRes {
        /**
         * Drawable for an empty warning slot, as warning2 shows with two warnings stored.
         */
        public static final int blank = R.drawable.blank;
        /**
         * Shares R.drawable.warn01 with DrawableRes.warn1 and DrawableRes.warningIconBase.
         */
        public static final int warningBase = R.drawable.warn01;
        /**
         * Aliases the same R.drawable.noweather as DrawableRes.noWeather and
         * DrawableRes.noWeatherIcon.
         */
        public static final int weatherNone = R.drawable.noweather;
    }
}
