/*
 * Each field holds the R.id value of the same name. The numbered runs warn0 to warn9, and the
 * notifyLabel, notifyIcon, notifyTemp and notifyExtra sets numbered 1 to 3, are separate fields.
 */
package weather.widget;

import com.rallenex.hkwxhd.R;

/**
 * View ids of the screens, the widget and the notification, as aliases of R.id.
 */
public final class IdRes {
    public static final int api_info = R.id.api_info;
    public static final int api_note = R.id.api_note;
    public static final int api_time = R.id.api_time;
    public static final int background = R.id.background;
    /**
     * city_list is the ListView of majorcityW that MajorCitiesTest reads its rows from.
     */
    public static final int city_list = R.id.city_list;
    /**
     * gapi and rapi each have a label, a low, a high and a to id, the same four-part set.
     */
    public static final int gapi_high = R.id.gapi_high;
    public static final int gapi_label = R.id.gapi_label;
    public static final int gapi_low = R.id.gapi_low;
    public static final int gapi_to = R.id.gapi_to;
    public static final int humidity = R.id.humidity;
    public static final int humidityLabel = R.id.humidityLabel;
    public static final int message = R.id.message;
    public static final int next_alarm = R.id.next_alarm;
    public static final int next_alarm_row = R.id.next_alarm_row;
    /**
     * Only the third notify set has a column id; sets 1 and 2 have only label, icon, temp and
     * extra ids.
     */
    public static final int notifyColumn3 = R.id.notifyColumn3;
    public static final int notifyLabel1 = R.id.notifyLabel1;
    public static final int notifyLabel2 = R.id.notifyLabel2;
    public static final int notifyLabel3 = R.id.notifyLabel3;
    public static final int notifyIcon1 = R.id.notifyIcon1;
    public static final int notifyIcon2 = R.id.notifyIcon2;
    public static final int notifyIcon3 = R.id.notifyIcon3;
    public static final int notifyTemp1 = R.id.notifyTemp1;
    public static final int notifyTemp2 = R.id.notifyTemp2;
    public static final int notifyTemp3 = R.id.notifyTemp3;
    public static final int notifyExtra1 = R.id.notifyExtra1;
    public static final int notifyExtra2 = R.id.notifyExtra2;
    public static final int notifyExtra3 = R.id.notifyExtra3;
    public static final int progress = R.id.progress;
    public static final int rapi_high = R.id.rapi_high;
    public static final int rapi_label = R.id.rapi_label;
    public static final int rapi_low = R.id.rapi_low;
    public static final int rapi_to = R.id.rapi_to;
    public static final int temperature = R.id.temperature;
    public static final int text_content = R.id.text_content;
    public static final int text_title = R.id.text_title;
    public static final int text_update = R.id.text_update;
    public static final int updateIcon = R.id.updateIcon;
    public static final int updateTime = R.id.updateTime;
    public static final int uvIndex = R.id.uvIndex;
    public static final int uvLabel = R.id.uvLabel;
    public static final int version_text = R.id.version_text;
    /**
     * warn0 to warn9 are different R ids from AppResources.IdRes.warning0 to warning9.
     */
    public static final int warn0 = R.id.warn0;
    public static final int warn1 = R.id.warn1;
    public static final int warn2 = R.id.warn2;
    public static final int warn3 = R.id.warn3;
    public static final int warn4 = R.id.warn4;
    public static final int warn5 = R.id.warn5;
    public static final int warn6 = R.id.warn6;
    public static final int warn7 = R.id.warn7;
    public static final int warn8 = R.id.warn8;
    public static final int warn9 = R.id.warn9;
    /**
     * weatherIcon, weatherText, updateTime, uvLabel and humidityLabel resolve to the same R.id as
     * the AppResources.IdRes fields of those names.
     */
    public static final int weatherIcon = R.id.weatherIcon;
    public static final int weatherText = R.id.weatherText;
    public static final int widget_date = R.id.widget_date;
    public static final int widget_layout = R.id.widget_layout;
    /**
     * CityAdapter finds the icon, name and temperature views of each city row by these three ids;
     * MajorCitiesTest reads the same views in row 2.
     */
    public static final int city_icon = R.id.city_icon;
    public static final int city_name = R.id.city_name;
    public static final int city_temp = R.id.city_temp;
}
