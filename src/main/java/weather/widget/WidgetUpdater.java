/*
 * Fills a widget's RemoteViews from values stored in the app's private SharedPreferences, whose
 * file is named after the package. updateWidget first applies a background color chosen by the
 * stored theme. With a non-empty "updateDate" it then writes the time, temperature, humidity, UV,
 * weather, warning and update-available views; otherwise it shows a no-data message and blanks
 * those views. Labels and texts switch to Chinese when the default locale starts with "zh" or the
 * "DisplayChinese" flag is set. Any exception on the data path is caught and its text is shown in
 * the message view.
 */
package weather.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class WidgetUpdater {
    /**
     * Reads the installed versionCode of this package, falling back to 1 when the package lookup
     * fails.
     */
    private static int getVersionCode(Context context) {
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Only sets values on the passed RemoteViews; pushing them to the widget host is left to the
     * caller.
     */
    public static void updateWidget(Context context, RemoteViews remoteViews) {
        final SharedPreferences sharedPrefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);

        String updateDate = sharedPrefs.getString("updateDate", "");
        String webVersion = sharedPrefs.getString("web_verno", "");
        // A theme of 0, or any value outside 1 to 5, matches no case and sets no background color.
        int theme = sharedPrefs.getInt("background", 0);
        Date d = new Date();

        switch (theme) {
            case 1 -> remoteViews.setInt(IdRes.background, "setBackgroundColor",-1711276033);
            case 2 -> remoteViews.setInt(IdRes.background, "setBackgroundColor",855638016);
            case 3 -> remoteViews.setInt(IdRes.background, "setBackgroundColor",1724697855);
            case 4 -> remoteViews.setInt(IdRes.background, "setBackgroundColor",1724710860);
            case 5 -> remoteViews.setInt(IdRes.background, "setBackgroundColor",1728040140);
        }

        if (!updateDate.isEmpty()) {
            try {
                // Clears any earlier error or no-data text before the data views are filled.
                remoteViews.setTextViewText(IdRes.message, "");
                remoteViews.setTextViewText(IdRes.updateTime, updateDate);

                // yyyyMMdd output is exactly 8 characters, so this substring keeps the whole
                // string. An updateDate shorter than 8 characters makes the comparison below
                // throw, and the outer catch then reports it in the message view.
                String dateStr = formatDate(d);
                dateStr = dateStr.substring(0, 8);
                int currTime = sharedPrefs.getInt("currTime", 0);
                String factDate = "";

                // Prefix the date when the data is not from today
                if (!updateDate.substring(0, 8).equals(dateStr)) {
                    // The prefix is the data's own date, as on the main screen.
                    d = new SimpleDateFormat("yyyyMMdd").parse(updateDate.substring(0, 8));
                    // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
                    // Month and day are zero-padded, so the prefix reads year/MM/dd followed by a
                    // space; for example, month index 2 becomes "03".
                    String datePrefix = String.valueOf(d.getYear() + 1900) + "/";

                    if (d.getMonth() + 1 < 10)
                        datePrefix = datePrefix + "0";
                    datePrefix = datePrefix + String.valueOf(d.getMonth() + 1) + "/";

                    if (d.getDate() < 10)
                        datePrefix = datePrefix + "0";
                    datePrefix = datePrefix + String.valueOf(d.getDate()) + " ";
                    factDate = datePrefix;
                }

                // Turns the stored hour into a 12-hour label: 0 gives "12:00a", 12 gives "12:00p",
                // 15 gives "3:00p" and 9 gives "9:00a", with the minutes always ":00".
                if (currTime == 0)
                    factDate = factDate + "12:00a";
                else if (currTime == 12) {
                    factDate = factDate + "12:00p";
                } else if (currTime > 12) {
                    factDate = factDate + String.valueOf(currTime - 12) + ":00p";
                } else {
                    factDate = factDate + String.valueOf(currTime) + ":00a";
                }

                // Replaces the raw updateDate written above with the formatted date-and-hour
                // label.
                remoteViews.setTextViewText(IdRes.updateTime, factDate);

                // Chinese labels are used whenever the default locale starts with "zh", regardless
                // of the flag; otherwise "DisplayChinese" decides. The same test repeats for the
                // UV level word, the weather text and the no-data message.
                if (!Locale.getDefault().toString().startsWith("zh")) {
                    if (!sharedPrefs.getBoolean("DisplayChinese", false)) {
                        remoteViews.setTextViewText(IdRes.uvLabel, "UV:");
                        remoteViews.setTextViewText(IdRes.humidityLabel, "Hum:");
                    } else {
                        remoteViews.setTextViewText(IdRes.humidityLabel, "濕度:");
                        remoteViews.setTextViewText(IdRes.uvLabel, "紫外線:");
                    }
                } else {
                    remoteViews.setTextViewText(IdRes.humidityLabel, "濕度:");
                    remoteViews.setTextViewText(IdRes.uvLabel, "紫外線:");
                }

                // Area temperatures are read only for selectArea below 26. A selected area of 26
                // or above, or a stored 0, falls back to "currTempature".
                int tempVal = 0, selectArea = sharedPrefs.getInt("selectArea", -1);
                if (selectArea != -1) {
                    tempVal = (selectArea < 26) ?
                            sharedPrefs.getInt("areatemp" + selectArea, 0) : 0;

                    if (tempVal == 0)
                        tempVal = sharedPrefs.getInt("currTempature", 0);
                } else {
                    tempVal = sharedPrefs.getInt("currTempature", 0);
                }

                // A temperature of 0 is treated as missing and leaves the view blank. Otherwise
                // the degree sign (U+00B0) is appended, so 23 becomes "23°".
                if (tempVal == 0)
                    remoteViews.setTextViewText(IdRes.temperature,
                            "");
                else
                    remoteViews.setTextViewText(IdRes.temperature, String.valueOf(tempVal)
                            + String.format("%c", (char) 0x00B0));

                // A humidity of 0 or below blanks both the value and its label, overwriting the
                // label set above.
                if (sharedPrefs.getInt("currHum", 0) > 0)
                    remoteViews.setTextViewText(IdRes.humidity,
                            String.valueOf(sharedPrefs.getInt("currHum", 0)) + "%");
                else {
                    remoteViews.setTextViewText(IdRes.humidity, "");
                    remoteViews.setTextViewText(IdRes.humidityLabel, "");
                }

                // The UV view is filled only when both the index and its level type are non-zero;
                // otherwise the value and the label are blanked.
                float uvi = sharedPrefs.getFloat("currUV", 0);
                if (uvi != 0 && sharedPrefs.getInt("currUVType", 0) != 0) {
                    // Formats to one decimal and trims the padding, so 6.8 becomes "6.8", then
                    // adds a space before the level word. A level type outside 1 to 4 matches no
                    // case and leaves just the number and the trailing space.
                    String s = String.format("%5.1f", uvi).trim() + " ";
                    switch (sharedPrefs.getInt("currUVType", 0)) {
                        case 1 -> {
                            if (!Locale.getDefault().toString().startsWith("zh")) {
                                if (!sharedPrefs.getBoolean("DisplayChinese", false))
                                    s = s + "Low";
                                else
                                    s = s + "低";
                            } else {
                                s = s + "低";
                            }
                        }
                        case 2 -> {
                            if (!Locale.getDefault().toString().startsWith("zh")) {
                                if (!sharedPrefs.getBoolean("DisplayChinese", false))
                                    s = s + "Mid";
                                else
                                    s = s + "中";
                            } else {
                                s = s + "中";
                            }
                        }
                        case 3 -> {
                            if (!Locale.getDefault().toString().startsWith("zh")) {
                                if (!sharedPrefs.getBoolean("DisplayChinese", false))
                                    s = s + "High";
                                else
                                    s = s + "高";
                            } else {
                                s = s + "高";
                            }
                        }
                        case 4 -> {
                            if (!Locale.getDefault().toString().startsWith("zh")) {
                                if (!sharedPrefs.getBoolean("DisplayChinese", false))
                                    s = s + "V.High";
                                else
                                    s = s + "極高";
                            } else {
                                s = s + "極高";
                            }
                        }
                    }

                    remoteViews.setTextViewText(IdRes.uvIndex, s);
                } else {
                    remoteViews.setTextViewText(IdRes.uvIndex, "");
                    remoteViews.setTextViewText(IdRes.uvLabel, "");
                }

                remoteViews.setTextViewText(IdRes.weatherText, "");
                // A weather code of 0 means there is no weather data, so the fallback icon is
                // shown with empty text.
                if (sharedPrefs.getInt("currWeather", 0) == 0)
                    remoteViews.setImageViewResource(IdRes.weatherIcon,
                            DrawableRes.noWeather);
                else {
                    int weatherCode = sharedPrefs.getInt("currWeather", 0);
                    int resid = 0;

                    // Resources are looked up by name at runtime: code 3 looks for drawable main3
                    // and string w3text_e or w3text_c. getIdentifier returns 0 when no such
                    // resource exists, which selects the fallbacks below.
                    resid = context.getResources().getIdentifier("main" + weatherCode, "drawable",
                            context.getPackageName());

                    int descid = 0;
                    if (!Locale.getDefault().toString().startsWith("zh")) {
                        if (!sharedPrefs.getBoolean("DisplayChinese", false))
                            descid = context.getResources().getIdentifier("w" + weatherCode + "text_e", "string",
                                    context.getPackageName());
                        else
                            descid =
                                    context.getResources().getIdentifier(
                                            "w" + weatherCode + "text_c", "string",
                                            context.getPackageName());
                    } else
                        descid =
                                context.getResources().getIdentifier(
                                        "w" + weatherCode + "text_c", "string",
                                        context.getPackageName());

                    if (resid != 0)
                        remoteViews.setImageViewResource(IdRes.weatherIcon, resid);
                    else
                        remoteViews.setImageViewResource(IdRes.weatherIcon, DrawableRes.noWeather);

                    if (descid != 0)
                        remoteViews.setTextViewText(IdRes.weatherText,
                                context.getString(descid));
                    else
                        remoteViews.setTextViewText(IdRes.weatherText, "");
                }

                // A failure here is ignored so the rest of the update still runs.
                try {
                    remoteViews.setViewVisibility(IdRes.progress,
                            View.INVISIBLE);
                } catch (Exception e) {
                }

                // The first MaxWarn warning slots are filled in order and the rest are blanked. A
                // value above 10 still fills only the ten views, and 0 or below blanks all of
                // them. For example, a stored type of 3 for slot 2 picks DrawableRes.warn1 + 2,
                // and a missing type defaults to 1.
                int MaxWarn = sharedPrefs.getInt("MaxWarn", 0);
                int wids[] = {IdRes.warn0, IdRes.warn1, IdRes.warn2, IdRes.warn3, IdRes.warn4, IdRes.warn5, IdRes.warn6, IdRes.warn7, IdRes.warn8, IdRes.warn9};

                // Warning icons are consecutive drawables, the first one for warning type 1
                for (int i = 0; i < 10; i++)
                    if (i < MaxWarn)
                        remoteViews.setImageViewResource(wids[i],
                                DrawableRes.warn1 + (sharedPrefs.getInt("Warn" + i, 1) - 1));
                    else
                        remoteViews.setImageViewResource(wids[i],
                                DrawableRes.blank);

                // A published version whose first character is not a digit is replaced by "0". An
                // empty string is left as it is and fails parseInt below.
                if (webVersion.length() > 0)
                    if (!(webVersion.charAt(0) >= '0' && webVersion.charAt(0) <= '9'))
                        webVersion = "0";

                // Show the update icon when the published version is newer than the installed one
                int iVerNo = 0, pVerno = 0;
                // iVerNo is assigned before parsing, so a parse failure keeps the installed
                // version and only resets pVerno to 0. For example, "12a" or an empty string gives
                // 0.
                try {
                    iVerNo = getVersionCode(context);
                    pVerno = Integer.parseInt(webVersion);
                } catch (Exception e) {
                    pVerno = 0;
                }
                if (iVerNo < pVerno)
                    remoteViews.setImageViewResource(IdRes.updateIcon,
                            DrawableRes.updateAvailable);
                else
                    remoteViews.setImageViewResource(IdRes.updateIcon,
                            DrawableRes.blank);

            } catch (Exception ex) {
                // Views set before the failure keep their new values, and later ones keep whatever
                // they held before; the exception text replaces the message.
                remoteViews.setTextViewText(IdRes.message, ex.toString());
            }
        } else {
            // With no stored update date, the no-data message is shown and every data view,
            // warning slot and the update icon is blanked. The progress view is not touched on
            // this path.
            if (!Locale.getDefault().toString().startsWith("zh")) {
                if (!sharedPrefs.getBoolean("DisplayChinese", false))
                    remoteViews.setTextViewText(IdRes.message,
                            context.getString(StringRes.noDataEnglish));
                else
                    remoteViews.setTextViewText(IdRes.message,
                            context.getString(StringRes.noDataChinese));
            } else
                remoteViews.setTextViewText(IdRes.message, context.getString(StringRes.noDataChinese));

            remoteViews.setTextViewText(IdRes.updateTime, "");
            remoteViews.setTextViewText(IdRes.temperature,
                    "");
            remoteViews.setTextViewText(IdRes.humidityLabel, "");
            remoteViews.setTextViewText(IdRes.humidity, "");
            remoteViews.setTextViewText(IdRes.uvIndex, "");
            remoteViews.setTextViewText(IdRes.uvLabel, "");
            remoteViews.setTextViewText(IdRes.weatherText, "");
            remoteViews.setImageViewResource(IdRes.weatherIcon,
                    DrawableRes.noWeather);
            remoteViews.setImageViewResource(IdRes.warn0,
                    DrawableRes.blank);
            remoteViews.setImageViewResource(IdRes.warn1,
                    DrawableRes.blank);
            remoteViews.setImageViewResource(IdRes.warn2,
                    DrawableRes.blank);
            remoteViews.setImageViewResource(IdRes.warn3,
                    DrawableRes.blank);
            remoteViews.setImageViewResource(IdRes.warn4,
                    DrawableRes.blank);
            remoteViews.setImageViewResource(IdRes.warn5,
                    DrawableRes.blank);
            remoteViews.setImageViewResource(IdRes.warn6,
                    DrawableRes.blank);
            remoteViews.setImageViewResource(IdRes.warn7,
                    DrawableRes.blank);
            remoteViews.setImageViewResource(IdRes.warn8,
                    DrawableRes.blank);
            remoteViews.setImageViewResource(IdRes.warn9,
                    DrawableRes.blank);
            remoteViews.setImageViewResource(IdRes.updateIcon,
                    DrawableRes.blank);
        }
    }

    /**
     * Formats with the default time zone, giving the 8 digits yyyyMMdd.
     */
    private static String formatDate(Date date) {
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(date);
    }
}
