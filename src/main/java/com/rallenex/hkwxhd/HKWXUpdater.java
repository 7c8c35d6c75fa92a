/*
 * Acts as a broadcast receiver that keeps weather data current for a home-screen widget,
 * status-bar notifications, the launcher icon alias and a launcher badge. Every fetched value and
 * setting sits in one SharedPreferences file named after the package, which all parsers and
 * display methods share. onReceive counts elapsed minutes and may start an UpdateTask thread. That
 * thread runs FetchTask threads that download text, parse it through _saveFetchedText into
 * preferences, and then refresh the displays from those saved values. When no fetch is due,
 * onReceive can redraw the displays from the stored values alone.
 */
package com.rallenex.hkwxhd;

import weather.widget.DrawableRes;
import weather.widget.IdRes;
import weather.widget.LayoutRes;
import weather.widget.WidgetUpdater;

import app.resource.BadgeUris;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class HKWXUpdater extends BroadcastReceiver {
	private String pendingText = "";
	private String pendingStatus = "";
	private String networkType = "";
	/**
	 * Both start false and only onReceive sets them, when the active network reports connected.
	 * Nothing in the class sets them back to false.
	 */
	private boolean onWifi = false;
	private boolean connected = false;
	/**
	 * Created at the start of every onReceive, before any badge update can run, because the first
	 * badge channel in _updateLauncherBadge inserts through it.
	 */
	private AsyncQueryHandler queryHandler;
	/**
	 * Written by FetchTask threads and polled by UpdateTask.run on another thread, hence volatile.
	 * run clears both before the main fetch. The follow-up fetches it starts later set them again,
	 * and nothing waits on them then.
	 */
	private volatile boolean fetchDone = false;
	private volatile boolean fetchFailed = false;
	/**
	 * The 29 codes cover the five ranges checked elsewhere: 50–54, 60–65, 70–77, 80–85 and 90–93.
	 * Each code needs a component named ICON_ALIAS_PREFIX plus that code.
	 */
	private int weatherCodes[] = { 50, 51, 52, 53, 54, 60, 61, 62, 63, 64, 65, 70, 71, 72, 73, 74, 75, 76, 77, 80, 81, 82,
			83, 84, 85, 90, 91, 92, 93 };

	/**
	 * Walks the main feed as fields ended by a tab or '\r' and maps each field through the running
	 * counter item. Fields 0–5 are the header, 6–36 are area temperatures until the line ends,
	 * 100–102 are warnings and announcements, 103–129 are per-day triples, 130 onward are day
	 * icons, and 200–204 are index values. Parsing stops at item 300. A bad number throws out of
	 * the method, so _saveFetchedText never reaches its commit.
	 */
	private void _saveForecast(SharedPreferences.Editor edits, String s) {
		int lastpos = 0, nowpos = 0, item = 0, endLine = 0;

		while (nowpos <= s.length()) {
			if (s.charAt(nowpos) == '\t' || s.charAt(nowpos) == '\r') {
				if (s.charAt(nowpos) == '\r')
					endLine = 1;
				else
					endLine = 0;
				String rv = s.substring(lastpos, nowpos);
				nowpos++;

				if (item < 200) {
					switch (item) {
					case 0: /* current hour */
						int x = rv.indexOf(' ');
						// The field looks like "3 PM". A 'P' adds 12, then 12 becomes 0 and 24
						// becomes 12. So "12 AM" gives 0, "12 PM" gives 12 and "3 PM" gives 15.
						int value, cHour = Integer.parseInt(rv.substring(0, x));
						if (rv.charAt(x + 1) == 'P') {
							cHour += 12;
						}
						if (cHour == 12) {
							cHour = 0;
						} else {
							if (cHour == 24) {
								cHour = 12;
							}
						}
						edits.putInt("currTime", cHour);
						break;
					case 1: /* current weather number */
						value = Integer.parseInt(rv);
						edits.putInt("currWeather", value);
						break;
					case 2: /* temperature */
						value = Integer.parseInt(rv);
						edits.putInt("currTempature", value);
						break;
					case 3: /* humidity */
						value = Integer.parseInt(rv);
						edits.putInt("currHum", value);
						break;
					case 4: /* UV reading */
						// Zero is put first so that an empty or unparsable UV field stores 0
						// instead of keeping an older reading.
						edits.putFloat("currUV", 0);
						if (rv.length() > 0) {
							try {
								edits.putFloat("currUV", Float.parseFloat(rv));
							} catch (Exception v) {
							}
						}
						break;
					case 5: /* UV Type */
						// Only the first letter counts: H gives 3, M gives 2, L gives 1, any other
						// non-empty text gives 4, and an empty field gives 0.
						value = 0;
						if (rv.length() > 0) {
							if (rv.charAt(0) == 'H')
								value = 3;
							else if (rv.charAt(0) == 'M')
								value = 2;
							else if (rv.charAt(0) == 'L')
								value = 1;
							else if (rv.length() != 0)
								value = 4;
						}
						edits.putInt("currUVType", value);
						break;
					default:
						if (item > 129) { /* weather icon of each day */
							edits.putInt("mdIcon" + (item - 130), Integer.parseInt(rv));
							if (endLine == 1) {
								// 199 plus the increment below is 200, so the field after the icon
								// line is read as the first index value.
								item = 199;
							}
							break;
						} else if (item >= 6 && item < 37) { /*
														 * temperature of each
														 * area
														 */
							int nArea = item - 6;
							edits.putInt("areatemp" + nArea, Integer.parseInt(rv));
							if (endLine == 1) {
								// 99 plus the increment is 100, so the line after the area
								// temperatures starts at the warning field however many areas it
								// held.
								item = 99;
							}
							break;
						} else if (item <= 102) {
							switch (item) {
							case 100: /* warning icon status */
								int xx, nWarnCnt = 0;
								// Reads two digits per warning. For example "0312" stores Warn0=3
								// and Warn1=12, and MaxWarn becomes 2.
								for (xx = 0; xx < rv.length(); xx += 2) {
									int nWarn = Integer.parseInt(rv.substring(xx, xx + 2));
									edits.putInt("Warn" + nWarnCnt, nWarn);
									nWarnCnt++;
								}
								edits.putInt("MaxWarn", nWarnCnt);
								break;
							case 101: /* English announcement */
								edits.putString("EAnnounce", rv);
								break;
							case 102: /* Chinese announcement */
								edits.putString("CAnnounce", rv);
								break;
							}
							break;
						} else {
							// Each day takes three consecutive fields. For example, item 110 gives
							// (110-103)%3=1 and day (110-103)/3=2, so the field is stored as
							// mdTemp2.
							switch ((item - 103) % 3) {
							case 0:
								edits.putString("mddate" + ((item - 103) / 3), rv);
								break;
							case 1:
								edits.putString("mdTemp" + ((item - 103) / 3), rv);
								break;
							case 2:
								edits.putString("mdhum" + ((item - 103) / 3), rv);
								break;
							}
							break;
						}
					}
				} else if (item <= 204) {
					switch (item) {
					case 200:
						edits.putString("apiTime", rv);
						break;
					case 201:
						// The text "10+" is stored as 11, so the four index values stay integers
						// and sort above 10.
						if (rv.equals("10+"))
							edits.putInt("gapiLow", 11);
						else
							edits.putInt("gapiLow", Integer.parseInt(rv));
						break;
					case 202:
						if (rv.equals("10+"))
							edits.putInt("gapiHigh", 11);
						else
							edits.putInt("gapiHigh", Integer.parseInt(rv));
						break;
					case 203:
						if (rv.equals("10+"))
							edits.putInt("rapiLow", 11);
						else
							edits.putInt("rapiLow", Integer.parseInt(rv));
						break;
					case 204:
						if (rv.equals("10+"))
							edits.putInt("rapiHigh", 11);
						else
							edits.putInt("rapiHigh", Integer.parseInt(rv));
						break;
					}
					// 299 plus the increment reaches 300 and ends the loop once the index line
					// ends.
					if (endLine == 1)
						item = 299;
				}

				item++;
				if (item >= 300)
					break;
				// lastpos skips the '\n' that follows each '\r' so the next field starts at its
				// first character. nowpos catches up through the else branch, because '\n' is not
				// a delimiter.
				lastpos = nowpos;
				while (s.charAt(lastpos) == '\r' || s.charAt(lastpos) == '\n')
					lastpos++;
			} else
				nowpos++;
		}

		// Uses the same yyyyMMdd pattern as formatUpdateDate, so the two strings can be compared
		// directly.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String CurrentTime = sdf.format(new Date());
		edits.putString("updateDate", CurrentTime);
	}

	/**
	 * Parses the city feed with the same tab and '\r' splitting as _saveForecast. The first line
	 * carries the issue time, and each later line holds five fields for one city, indexed by xx.
	 * Any exception is swallowed. Values already put on the editor stay there for the caller's
	 * commit.
	 */
	private void _saveCities(Editor edits, String s) {
		int lastpos = 0, nowpos, xx, yy, item, endLine;
		int wi, mn;
		try {
			nowpos = endLine = wi = yy = xx = item = 0;
			mn = 0;
			while (nowpos < s.length()) {
				if (s.charAt(nowpos) == '\t' || s.charAt(nowpos) == '\r') {
					if (s.charAt(nowpos) == '\r')
						endLine = 1;
					else
						endLine = 0;
					String rv = s.substring(lastpos, nowpos);
					nowpos++;
					if (wi==0) {
						// Turns 12-hour time into 0–23. "12 AM" gives 0, other AM hours stay as
						// they are, and PM hours below 12 gain 12, so "12 PM" stays 12.
						int x = rv.indexOf(' ');
						int cHour = Integer.parseInt(rv.substring(0, x));
						if (rv.charAt(x + 1) == 'A') {
							if (cHour == 12) {
								cHour = 0;
							}
						} else {
							if (cHour < 12) {
								cHour += 12;
							}
						}
						// Takes the text after "ON " as day, month word and year. For example "5
						// MARCH 2021" gives cDay=5, then 'M' with 'R' as the third letter gives
						// mn=3, and the digit scan finds 2021.
						rv = rv.substring(rv.indexOf("ON ") + 3);
						x = rv.indexOf(' ');
						int cDay = Integer.parseInt(rv.substring(0, x));
						if (rv.charAt(x + 1) == 'F') {
							mn = 2;
						} else if (rv.charAt(x + 1) == 'J') {
							if (rv.charAt(x + 2) == 'A') {
								mn = 1;
							} else if (rv.charAt(x + 3) == 'N') {
								mn = 6;
							} else {
								mn = 7;
							}
						} else if (rv.charAt(x + 1) == 'M') {
							if (rv.charAt(x + 3) == 'R') {
								mn = 3;
							} else {
								mn = 5;
							}
						} else if (rv.charAt(x + 1) == 'A') {
							if (rv.charAt(x + 2) == 'P') {
								mn = 4;
							} else {
								mn = 8;
							}
						} else if (rv.charAt(x + 1) == 'S') {
							mn = 9;
						} else if (rv.charAt(x + 1) == 'O') {
							mn = 10;
						} else if (rv.charAt(x + 1) == 'N') {
							mn = 11;
						} else if (rv.charAt(x + 1) == 'D') {
							mn = 12;
						}
						// x still points at the space before the month word, so this loop skips
						// the letters to reach the year digits. yy keeps 0 when no digits follow.
						while ((x < rv.length()) && (rv.charAt(x) < '0' || rv.charAt(x) > '9'))
							x++;
						if (x < rv.length())
							yy = Integer.parseInt(rv.substring(x));
						edits.putInt("iWWYear", yy);
						edits.putInt("iWWMonth", mn);
						edits.putInt("iWWDay", cDay);
						edits.putInt("iWWHour", cHour);
					} else {
						switch (item) {
						case 0: /* City name */
							edits.putString("cityNameC" + xx, rv);
							break;
						case 1: /* City name in English */
							// Two spellings of English city names are normalised before saving.
							// Any name that starts with "XI" and ends with "AN" is saved as
							// "XIAN".
							if (rv.equalsIgnoreCase("TAIBEI"))
								rv = "TAIPEI";
							else if (rv.startsWith("XI") && rv.endsWith("AN"))
								rv = "XIAN";
							edits.putString("cityNameE" + xx, rv);
							break;
						case 2: /* City temperature from */
							edits.putInt("cityTempFr" + xx, Integer.parseInt(rv));
							break;
						case 3: /* City temperature to */
							edits.putInt("cityTempTo" + xx, Integer.parseInt(rv));
							break;
						case 4: /* City weather Index */
							edits.putInt("cityWeather" + xx, Integer.parseInt(rv));
							break;
						default:
							break;
						}
					}
					/* the first line is the header, every further line is one city */
					if (endLine == 1) {
						if (wi < 1)
							wi++;
						else
							xx++;
						// The field index restarts for every city line. wi moves only once, so
						// only the first line is treated as the header.
						item = 0;
					} else
						item++;
					// Unlike _saveForecast, this break-skipping loop stops at the end of the
					// string, so a trailing "\r\n" ends the walk cleanly.
					while (s.charAt(nowpos) == '\r' || s.charAt(nowpos) == '\n') {
						nowpos++;
						if (nowpos >= s.length()) {
							break;
						}
					}
					lastpos = nowpos;
				} else
					nowpos++;
			}

			// MaxCity counts the city lines ended by '\r'. If an exception is thrown earlier, it
			// is not written at all.
			edits.putInt("MaxCity", xx);
		} catch (Exception v) {
		}
	}

	/**
	 * Sends the standard widget-update broadcast to the widget provider, carrying every placed
	 * widget id so that all instances redraw from preferences.
	 */
	private void _sendWidgetUpdate(Context context) {
		Intent updateintent = new Intent(context, hkwxWidget.class);
		updateintent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		int ids[] = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, hkwxWidget.class));
		updateintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		context.sendBroadcast(updateintent);
	}

	/**
	 * Returns the class name from the package's launch intent. The badge channels use it as the
	 * activity the badge belongs to.
	 */
	private String _getMainActivityName(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
		return intent.getComponent().getClassName();
	}

	/**
	 * Posts a one-off notification for the highest-ranked saved warning, or otherwise for the
	 * current weather. It is gated by the typhoon-only and warning-only settings. Any exception is
	 * printed and the notification is skipped.
	 */
	private void _showWarningNotification(Context context) {
		try {
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			int nSign = 0, nSmall = 0;
			Notification doNotify = null;
			boolean showWeather = false, isTyphoon = false, isWarningOnly = false;
			boolean bPopup = false;
			String ss, title = "", announce;
			int minPri = 99;

			isWarningOnly = sp.getBoolean("WarningOnly", false);
			isTyphoon = sp.getBoolean("TyphoonOnly", false);
			bPopup = sp.getBoolean("notifyPopup", false);

			int max = sp.getInt("MaxWarn", 0);

			int xx = 0;
			int xp = 0;
			if (max > 0) {
				for (int i = 0; i < max; i++) {
					// xp is the stored code minus 1. Offsets up to 7, and offset 20, rank 99.
					// Offsets 10, 12, 13 and 15 rank 20. Offsets 8, 9, 11, 18 and 19 rank 10.
					// Other offsets rank 0. For example, codes 9 and 2 give xp 8 (rank 10) and
					// then xp 1 (rank 99), so minPri becomes 1.
					xp = sp.getInt("Warn" + i, 1) - 1;
					int rank;
					if (xp > 7) {
						if (xp == 10 || xp == 12 || xp == 13 || xp == 15) {
							rank = 20;
						} else if (xp == 8 || xp == 9 || xp == 11 || xp == 18 || xp == 19) {
							rank = 10;
						} else if (xp == 20) {
							rank = 99;
						} else {
							rank = 0;
						}
					} else {
						rank = 99;
					}
					/* keep the warning with the highest rank */
					if (xx < rank) {
						// The comparison is strict, so the earlier warning wins a tie. A rank-0
						// warning is never chosen, which leaves minPri at 99.
						minPri = xp;
						xx = rank;
					}
				}
			}

			// minPri below 21 means a warning was chosen. Its icon is warningIconBase plus the
			// offset, and the title is the stored announcement.
			if (minPri < 21) {
				nSign = DrawableRes.warningIconBase + minPri;
				nSmall = DrawableRes.warningIconBase + minPri;
				// Chinese is used when the default locale string starts with "zh" or the
				// DisplayChinese setting is on. The same test repeats throughout the class.
				if (Locale.getDefault().toString().substring(0, 2).equals("zh")
						|| sp.getBoolean("DisplayChinese", false)) {
					announce = "CAnnounce";
				} else {
					announce = "EAnnounce";
				}
				title = sp.getString(announce, "");
			}

			// In typhoon-only or warning-only mode without popups, nothing is shown without a
			// warning, for the saved icon, or inside the 24-hour window (86,400,000 ms) from the
			// last shown warning, and typhoon-only mode also needs an offset of 7 or less. The
			// time and icon are saved only when the warning goes on to be shown.
			if ((isTyphoon || isWarningOnly) && !bPopup) {
				long sTime = System.currentTimeMillis();
				long lTime = sp.getLong("popLastWarning", 0);
				int nLastWarnOn = sp.getInt("popLastWarnIcon",0);
				if (nSign ==0) return;
				if ((nLastWarnOn==nSign) || (sTime - lTime <= 24 * 60 * 60 * 1000))
					return;
				if ((!isWarningOnly) && (minPri > 7))
					return;
				Editor edit = sp.edit();
				edit.putLong("popLastWarning", sTime);
				edit.putInt("popLastWarnIcon",nSign);
				edit.commit();
			}
			
			// Only when no warning set an icon, a current weather code in the five known ranges
			// picks drawables by name, "main" and "smain" plus the code. For example, code 62 uses
			// main62 and smain62.
			int curr = sp.getInt("currWeather", 0);
			if ((curr != 0) && nSign == 0) {
				if ((curr >= 50 && curr <= 54) || (curr >= 60 && curr <= 65) || (curr >= 70 && curr <= 77)
						|| (curr >= 80 && curr <= 85) || (curr >= 90 && curr <= 93)) {
					nSign = context.getResources().getIdentifier("main" + curr, "drawable", context.getPackageName());
					nSmall = context.getResources().getIdentifier("smain" + curr, "drawable", context.getPackageName());
					showWeather = true;
				}
			}

			if (showWeather) {
				if (Locale.getDefault().toString().substring(0, 2).equals("zh")
						|| sp.getBoolean("DisplayChinese", false)) {
					ss = "w" + curr + "text_c";
				} else {
					ss = "w" + curr + "text_e";
				}
				// The title string is also looked up by name. For example, code 62 in Chinese
				// reads the string resource w62text_c.
				title = context.getString(context.getResources().getIdentifier(ss, "string", context.getPackageName()));
			}

			// Tapping opens the main activity. FLAG_UPDATE_CURRENT makes request code 100 reuse
			// one PendingIntent that is refreshed on each call.
			Intent intent = new Intent();
			intent.setClassName(context.getApplicationContext(), "com.rallenex.hkwxhd.mainActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 100, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			// A selected area below index 26 shows its own temperature, but a stored 0 falls back
			// to currTempature, as does no selection (-1). For example, selectArea=3 with
			// areatemp3=0 shows currTempature.
			int areaidx = sp.getInt("selectArea", -1);
			int dysplayDeg = 0;
			if (areaidx != -1) {
				if (areaidx < 26) {
					dysplayDeg = sp.getInt("areatemp" + areaidx, 0);
				}
				if (dysplayDeg == 0) {
					dysplayDeg = sp.getInt("currTempature", 0);
				}
			} else {
				dysplayDeg = sp.getInt("currTempature", 0);
			}

			// Before Android 8.0, the title is the temperature with a degree sign. Colour and
			// lights are red when a warning was chosen and green otherwise.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				Notification.Builder nb = new Notification.Builder(context)
						.setContentTitle(Integer.toString(dysplayDeg) + String.format("%c", 0x00B0))
						.setContentText(title)
						.setTicker(Integer.toString(dysplayDeg) + String.format("%c", 0x00B0) + " " + title)
						.setCategory(Notification.CATEGORY_MESSAGE)
						.setAutoCancel(true)
						.setColor(minPri < 21 ? Color.RED : Color.GREEN)
						.setDefaults(Notification.DEFAULT_LIGHTS)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nSign))
						.setSmallIcon(nSmall)
						.setContentIntent(pi);

				nb.setLights(minPri < 21 ? Color.RED : Color.GREEN, 1000, 250);
				doNotify = nb.build();
			} else {
				// From Android 8.0 the notification goes on channel "hkwxhd_icon1". It carries
				// only the text line, with no temperature title.
				NotificationCompat.Builder n = new NotificationCompat.Builder(context.getApplicationContext(), "hkwxhd_icon1")
						.setContentIntent(pi)
						.setContentText(title)
						.setCategory(Notification.CATEGORY_MESSAGE)
						.setLights(minPri < 21 ? Color.RED : Color.GREEN, 1000, 250)
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_LIGHTS)
						.setSmallIcon(nSmall)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nSign));
				doNotify = n.build();
			}

			// The fixed id 7777 makes each call replace the previous popup instead of adding
			// another.
			notificationManager.notify(7777, doNotify);
		} catch (Exception v) {
			v.printStackTrace();
		}
	}

	/**
	 * Routes fetched text by type. Types 0 and 1 are parsed into many keys. Types 2–7 are stored
	 * whole, as local forecast, regional forecast and warning details, each in English and
	 * Chinese. All changes go out in one commit.
	 */
	private void _saveFetchedText(Context context, String s, int type) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		int blocks = 6;
		Editor edits = sp.edit();
		switch (type) {
		case 1: /* city weather */
			_saveCities(edits, s);
			break;
		case 0:
			// Parses the forecast only if the text starts with an hour of at most two digits,
			// below 24, followed by 'A' or 'P'. For example "11 PM\t..." passes with x=2.
			int x = s.indexOf(' ');
			int nHour = Integer.parseInt(s.substring(0, x));
			if (s.charAt(x + 1) == 'P' || s.charAt(x + 1) == 'A') {
				if (x <= 2 && nHour < 24) {
					_saveForecast(edits, s);
				}
			}
			break;
		case 2:
			// Each '\r' becomes a space, so the stored text keeps only the '\n' breaks that
			// FetchTask appended.
			edits.putString("localfc", s.replace('\r', ' '));
			break;
		case 3:
			edits.putString("localfc_c", s.replace('\r', ' '));
			break;
		case 4:
			edits.putString("sccwfc", s.replace('\r', ' '));
			break;
		case 5:
			edits.putString("sccwfc_c", s.replace('\r', ' '));
			break;
		case 6:
			edits.putString("detailwarn", s.replace('\r', ' '));
			break;
		case 7:
			edits.putString("detailwarn_c", s.replace('\r', ' '));
			break;
		}
		// blocks is 6, so only the forecast types 2–5 stamp FCTime. The warning-detail types 6 and
		// 7 do not. FCTime counts units of 360,000 ms (100*60*60).
		if (type >= 2 && type <= blocks - 1)
			edits.putLong("FCTime", (System.currentTimeMillis()) / (100 * 60 * 60));

		// commit writes synchronously on the fetch thread, so the data is saved before the thread
		// sets fetchDone.
		edits.commit();
	}

	/**
	 * Fills one forecast column for day d. All four views are cleared first, so a day without a
	 * stored icon (mdIcon 0) shows as blank.
	 */
	private void _fill_daywidget(Context context, RemoteViews updateview, int widgetDate, int widgetIcon, int widgettemp,
			int widgethum, int d, SharedPreferences sp) {
		int i, ct;
		updateview.setImageViewResource(widgetIcon, 0);
		updateview.setTextViewText(widgetDate, "");
		updateview.setTextViewText(widgettemp, "");
		updateview.setTextViewText(widgethum, "");

		i = 0;
		ct = sp.getInt("mdIcon" + d, 0);
		if (ct == 0)
			return;
		updateview.setTextViewText(widgetDate, sp.getString("mddate" + d, ""));
		updateview.setTextViewText(widgettemp,
				sp.getString("mdTemp" + d, "") + String.format("%c", 0x00B0));
		updateview.setTextViewText(widgethum, sp.getString("mdhum" + d, "") + "%");
		// Each code range maps onto its own consecutive drawable group. For example, code 73
		// becomes iconGroup70 + 3. Codes outside the ranges get noWeatherIcon.
		if ((ct >= 50 && ct <= 54)) {
			i = DrawableRes.iconGroup50 + ct - 50;
		} else if ((ct >= 60 && ct <= 65)) {
			i = DrawableRes.iconGroup60 + ct - 60;
		} else if ((ct >= 70 && ct <= 77)) {
			i = DrawableRes.iconGroup70 + ct - 70;
		} else if ((ct >= 80 && ct <= 85)) {
			i = DrawableRes.iconGroup80 + ct - 80;
		} else if ((ct >= 90 && ct <= 93)) {
			i = DrawableRes.iconGroup90 + ct - 90;
		} else {
			i = DrawableRes.noWeatherIcon;
		}
		updateview.setImageViewResource(widgetIcon, i);
	}

	/**
	 * Builds the persistent notification with a custom layout showing either two cities or three
	 * forecast days. It picks its warning with a selection rule of its own, and posts only when
	 * there is an icon to show.
	 */
	private void _showOngoingNotification(Context context) {
		try {
			SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			int nSign = 0, nSmall = 0, curr;
			boolean showWeather = false;
			String ss, title, announce;
			int maxPri = 99;

			int max = sp.getInt("MaxWarn", 0);
			int xp, xx;

			xx = 0;
			xp = 0;

			if (max > 0) {
				for (int i = 0; i < max; i++) {
					// Only offsets below 12 count. An offset up to 7 always replaces the choice.
					// Offsets 8–11 are taken only while nothing has been chosen yet, and 8–10 also
					// when the choice is offset 11. For example, codes 10 then 3 end at offset 2,
					// and codes 3 then 10 also end at offset 2.
					xx = sp.getInt("Warn" + i, 1) - 1;
					if (xx < 12) {
						if (xx <= 7 || maxPri > 7) {
							if (xx >= 8 && xx <= 10) {
								if ((maxPri <= 10 || maxPri >= 20) && maxPri <= 30)
									continue;
							} else if (xx >= 16 && xx <= 17) {
								if (!((maxPri > 10 && maxPri < 16) || (maxPri > 17 && maxPri < 20) || (maxPri > 30)))
									continue;
							} else if (xx == 20) {
								if (maxPri == 20)
									continue;
							} else if (xx > 7) {
								if (maxPri <= 30)
									continue;
							}

							xp = xx;
							maxPri = xp;
						}
					}
				}
			}

			title = "";
			if (maxPri < 21) {
				nSign = DrawableRes.warningIconBase + maxPri;
				nSmall = DrawableRes.warningIconBase + maxPri;
				if (Locale.getDefault().toString().substring(0, 2).equals("zh")
						|| sp.getBoolean("DisplayChinese", false)) {
					announce = "CAnnounce";
				} else {
					announce = "EAnnounce";
				}
				title = sp.getString(announce, "");
			}

			curr = sp.getInt("currWeather", 0);
			if ((curr != 0) && nSign == 0) {
				if ((curr >= 50 && curr <= 54) || (curr >= 60 && curr <= 65) || (curr >= 70 && curr <= 77)
						|| (curr >= 80 && curr <= 85) || (curr >= 90 && curr <= 93)) {
					nSign = context.getResources().getIdentifier("main" + curr, "drawable", context.getPackageName());
					nSmall = context.getResources().getIdentifier("smain" + curr, "drawable", context.getPackageName());
					showWeather = true;
				}
			}

			if (showWeather) {
				if (Locale.getDefault().toString().substring(0, 2).equals("zh")
						|| sp.getBoolean("DisplayChinese", false)) {
					ss = "w" + curr + "text_c";
				} else {
					ss = "w" + curr + "text_e";
				}
				title = context.getString(context.getResources().getIdentifier(ss, "string", context.getPackageName()));
			}

			// With neither a chosen warning nor a known weather code there is no icon, so no
			// ongoing notification is posted or updated.
			if (nSign == 0)
				return;

			Intent intent = new Intent();
			intent.setClassName(context.getApplicationContext(), "com.rallenex.hkwxhd.mainActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			NotificationManager notificationManager = (NotificationManager) context.getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent pi = PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

			RemoteViews updateview;

			// From Android 11 a separate notification layout is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				updateview = new RemoteViews(context.getPackageName(), LayoutRes.notifyLayoutApi30);
			} else {
				updateview = new RemoteViews(context.getPackageName(), LayoutRes.notifyLayout);
			}
			// WidgetUpdater.updateWidget receives the view before the columns below are filled.
			WidgetUpdater.updateWidget(context, updateview);

			// With DisplayWWInNotify on, the third column is hidden and the first two show the
			// cities stored in WWInNotify1 and WWInNotify2, which default to 0 and 1. Otherwise
			// the columns show forecast days 0, 1 and 2.
			if (sp.getBoolean("DisplayWWInNotify", false)) {
				int city1 = sp.getInt("WWInNotify1", 0);
				int city2 = sp.getInt("WWInNotify2", 1);

				updateview.setViewVisibility(IdRes.notifyColumn3, View.GONE);

				_fill_citywidget(context, updateview, IdRes.notifyLabel1, IdRes.notifyIcon1, IdRes.notifyTemp1,
						IdRes.notifyExtra1, city1, sp);
				_fill_citywidget(context, updateview, IdRes.notifyLabel2, IdRes.notifyIcon2, IdRes.notifyTemp2,
						IdRes.notifyExtra2, city2, sp);

			} else {
				updateview.setViewVisibility(IdRes.notifyColumn3, View.VISIBLE);
				_fill_daywidget(context, updateview, IdRes.notifyLabel1, IdRes.notifyIcon1, IdRes.notifyTemp1,
						IdRes.notifyExtra1, 0, sp);
				_fill_daywidget(context, updateview, IdRes.notifyLabel2, IdRes.notifyIcon2, IdRes.notifyTemp2,
						IdRes.notifyExtra2, 1, sp);
				_fill_daywidget(context, updateview, IdRes.notifyLabel3, IdRes.notifyIcon3, IdRes.notifyTemp3,
						IdRes.notifyExtra3, 2, sp);
			}

			Notification notice;

			int areaidx = sp.getInt("selectArea", -1);
			int dysplayDeg = 0;
			if (areaidx != -1) {
				if (areaidx < 26) {
					dysplayDeg = sp.getInt("areatemp" + areaidx, 0);
				}
				if (dysplayDeg == 0) {
					dysplayDeg = sp.getInt("currTempature", 0);
				}
			} else {
				dysplayDeg = sp.getInt("currTempature", 0);
			}

			// Before Android 8.0, the notification number carries the displayed temperature, and
			// setOngoing with no auto-cancel keeps it in place.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				notice = new Notification.Builder(context)
						.setContent(updateview)
						.setContentIntent(pi)
						.setNumber(dysplayDeg)
						.setAutoCancel(false)
						.setOngoing(true)
						.setDefaults(0)
						.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), nSign))
						.setSmallIcon(nSmall)
						.build();
			} else {
				String CHANNEL_ID = "hkwxhd_icon";
				// The status-bar title combines the temperature, "°C" and the warning or weather
				// text. For example, 28 with no text gives "28°C  ".
				String statusBarContent = Integer.toString(dysplayDeg)+"°C  "+title;
				
				NotificationCompat.Builder n = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID)
						.setContentTitle(statusBarContent)
						.setNumber(dysplayDeg)
						.setAutoCancel(false)
						.setOngoing(true)
						.setDefaults(0)
						.setSmallIcon(nSmall);
					
				// Only above Android 11 is the view set as the custom content view. Versions 8.0
				// to 11 use setContent.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
					n.setCustomContentView(updateview);
				} else {
					n.setContent(updateview);
				}
				n.setContentIntent(pi);
				n.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);		
				notice = n.build();
			}

			// The fixed id 6677 differs from the popup's 7777, so both notifications can be shown
			// at once and each replaces only its own earlier copy.
			int notifyid = 6677;
			notificationManager.notify(notifyid, notice);
		} catch (Exception v) {
			v.printStackTrace();
		}
	}

	/**
	 * Shows count, which callers pass as the displayed temperature, as a home-screen badge through
	 * the channel that matches the default home app. Several channels clear or hide the badge when
	 * the value is 0.
	 */
	private void _updateLauncherBadge(Context context, int count) {
		// Finds the package of the default home activity and maps it to a badge channel numbered
		// 0–9, with a fallback to channel 5 based on the device manufacturer.
		int iLauncher = -1;

		try {
			Intent act1 = new Intent("android.intent.action.MAIN");
			act1.addCategory("android.intent.category.HOME");
			final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(act1,
					PackageManager.MATCH_DEFAULT_ONLY);
			final String currentLauncherPackage = resolveInfo.activityInfo.packageName;
			if (currentLauncherPackage.equalsIgnoreCase("com.sonyericsson.home"))
				iLauncher = 0; // "com.sonyericsson.home"
			else if ("com.sec.android.app.launcher/com.sec.android.app.twlauncher"
					.contains(currentLauncherPackage))
				iLauncher = 1; // "com.sec.android.app.launcher"
			else if ("com.lge.launcher/com.lge.launcher2".contains(currentLauncherPackage))
				iLauncher = 2; // "com.lge.launcher"
			else if (currentLauncherPackage.equalsIgnoreCase("com.htc.launcher"))
				iLauncher = 3; // "com.htc.launcher"
			else if (currentLauncherPackage.equalsIgnoreCase("com.asus.launcher"))
				iLauncher = 4; // "com.asus.launcher"
			else if ("com.miui.miuilite/com.miui.home/com.miui.miuihome/com.miui.miuihome2/com.miui.mihome/com.miui.mihome2"
					.contains(currentLauncherPackage))
				iLauncher = 5; // "com.miui.miuilite"
			else if ("org.adw.launcher/org.adwfreak.launcher".contains(currentLauncherPackage))
				iLauncher = 6; // "org.adw.launcher"
			else if (currentLauncherPackage.equalsIgnoreCase("com.anddoes.launcher"))
				iLauncher = 7; // "com.anddoes.launcher"
			else if (currentLauncherPackage.equalsIgnoreCase("com.teslacoilsw.launcher"))
				iLauncher = 8; // "com.teslacoilsw.launcher"
			else if (currentLauncherPackage.equalsIgnoreCase("com.majeur.launcher"))
				iLauncher = 9; // "com.majeur.launcher"
			else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
				iLauncher = 5;
		} catch (Exception e) {
		}

		// iLauncher stays -1 when the home app matches nothing or resolution throws. That case
		// falls through to the generic BADGE_COUNT_UPDATE broadcast.
		switch (iLauncher) {
		case 0: // "com.sonyericsson.home"
			try {
				// Badge
				ContentValues cv = new ContentValues();
				cv.put("badge_count", Integer.toString(count));
				cv.put("package_name", context.getPackageName());
				cv.put("activity_name", context.getPackageName() + ".mainActivity");
				// startInsert runs asynchronously through queryHandler, whose onInsertComplete
				// only logs success or failure.
				queryHandler.startInsert(0, null, BadgeUris.badgeUri, cv);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Intent
				Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
				intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
						_getMainActivityName(context));
				intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", Integer.toString(count));
				intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
				intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE",
						(count == 0 ? false : true));
				context.sendBroadcast(intent, "com.sonyericsson.home.permission.RECEIVE_BADGE");
			} catch (Exception e) {
			}
			break;
		case 1: // "com.sec.android.app.launcher"
			try {
				// A count of 0 deletes this package's row. Otherwise the row is updated, and
				// inserted only when the update changed no rows.
				if (count == 0) {
					context.getContentResolver().delete(Uri.parse("content://com.sec.badge/apps"),
							"package='" + context.getPackageName() + "'", null);
				} else {
					ContentValues localContentValues = new ContentValues();
					localContentValues.put("package", context.getPackageName());
					localContentValues.put("class", _getMainActivityName(context));
					localContentValues.put("badgecount", count);
					localContentValues.put("extraData", "base_extra_badge");
					if (context.getContentResolver().update(Uri.parse("content://com.sec.badge/apps"),
							localContentValues, "package='" + context.getPackageName() + "'", null) == 0) {
						context.getContentResolver().insert(Uri.parse("content://com.sec.badge/apps"),
								localContentValues);
					}
				}
			} catch (Exception e) {
			}
			break;
		case 2: // "com.lge.launcher"
			try {
				Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
				intent.putExtra("badge_count_class_name", _getMainActivityName(context));
				intent.putExtra("badge_count", count);
				intent.putExtra("badge_count_package_name", context.getPackageName());
				context.sendBroadcast(intent);
			} catch (Exception e) {
			}
			break;
		case 3: // "com.htc.launcher"
			try {
				Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
				intent.putExtra("com.htc.launcher.extra.COMPONENT",
						new ComponentName(context.getPackageName(), _getMainActivityName(context))
								.flattenToShortString());
				intent.putExtra("com.htc.launcher.extra.COUNT", count);
				context.sendBroadcast(intent);

				Intent intentShortCut = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
				intentShortCut.putExtra("packagename", context.getPackageName());
				intentShortCut.putExtra("count", count);
				context.sendBroadcast(intentShortCut);
			} catch (Exception e) {
			}

			break;
		case 4: // "com.asus.launcher"
			try {
				Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
				intent.putExtra("badge_count_class_name", _getMainActivityName(context));
				intent.putExtra("badge_count", count);
				intent.putExtra("badge_count_package_name", context.getPackageName());
				intent.putExtra("badge_vip_count", 0);
				context.sendBroadcast(intent);
			} catch (Exception e) {
			}
			break;
		case 5:
			try {
				// Reflection is tried first. Any exception, such as the class being missing, leads
				// to the message broadcast, which sends "" for 0 and otherwise the count followed
				// by "°C".
				Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
				Object miuiNotification = miuiNotificationClass.newInstance();
				Field field = miuiNotification.getClass().getDeclaredField("messageCount");
				field.setAccessible(true);
				field.set(miuiNotification,
						count == 0 ? "" : Integer.toString(count) + "°C");
			} catch (Exception e) {
				// fall back to the message broadcast
				Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
				localIntent.putExtra("android.intent.extra.update_application_component_name",
						context.getPackageName() + "/" + _getMainActivityName(context));
				localIntent.putExtra("android.intent.extra.update_application_message_text",
						(count == 0 ? "" : Integer.toString(count) + "°C"));
				context.sendBroadcast(localIntent);
			}
			break;
		case 6: // "org.adw.launcher"
			try {
				Intent localIntent2 = new Intent("org.adw.launcher.counter.SEND");
				localIntent2.putExtra("COUNT", count);
				localIntent2.putExtra("PNAME", context.getPackageName());
				context.sendBroadcast(localIntent2);
			} catch (Exception e) {
			}
			break;
		case 7: // "com.anddoes.launcher"
			try {
				Intent intent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
				intent.putExtra("class", _getMainActivityName(context));
				intent.putExtra("count", count);
				intent.putExtra("package", context.getPackageName());
				context.sendBroadcast(intent);
			} catch (Exception e) {
			}
			break;
		case 8: // "com.teslacoilsw.launcher"
			try {
				ContentValues niuContentValues = new ContentValues();
				niuContentValues.put("tag", context.getPackageName() + "/" + _getMainActivityName(context));
				niuContentValues.put("count", count);
				context.getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"),
						niuContentValues);
			} catch (Exception e) {
			}
			break;
		case 9: // "com.majeur.launcher"
			try {
				Intent intent = new Intent("com.majeur.launcher.intent.action.UPDATE_BADGE");
				intent.putExtra("com.majeur.launcher.intent.extra.BADGE_PACKAGE", context.getPackageName());
				intent.putExtra("com.majeur.launcher.intent.extra.BADGE_COUNT", count);
				intent.putExtra("com.majeur.launcher.intent.extra.BADGE_CLASS", _getMainActivityName(context));
				context.sendBroadcast(intent);
			} catch (Exception e) {
			}
			break;
		default:
			try {
				Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
				intent.putExtra("badge_count_package_name", context.getPackageName());
				intent.putExtra("badge_count", count);
				intent.putExtra("badge_count_class_name", _getMainActivityName(context));
				context.sendBroadcast(intent);
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Fills one city column from the cities saved by _saveCities. The name follows the same
	 * Chinese-or-English test used elsewhere.
	 */
	private void _fill_citywidget(Context context, RemoteViews updateview, int widgetCity, int widgetCityIcon,
			int widgetTempFr, int widgetTempTo, int idx, SharedPreferences sp) {
		String ss;
		if (Locale.getDefault().toString().substring(0, 2).equals("zh") || sp.getBoolean("DisplayChinese", false)) {
			ss = "cityNameC";
		} else {
			ss = "cityNameE";
		}
		updateview.setTextViewText(widgetCity, sp.getString(ss + Integer.toString(idx), ""));
		// -1024 marks a missing temperature. The range is shown only when cityTempFr is stored,
		// and otherwise both temperature views are blanked.
		if (sp.getInt("cityTempFr" + Integer.toString(idx), -1024) > -1024) {
			updateview.setTextViewText(widgetTempFr,
					Integer.toString(sp.getInt("cityTempFr" + Integer.toString(idx), -1024))
							+ String.format("%c", 0x00B0));
			updateview.setTextViewText(widgetTempTo,
					Integer.toString(sp.getInt("cityTempTo" + Integer.toString(idx), -1024))
							+ String.format("%c", 0x00B0));
		} else {
			updateview.setTextViewText(widgetTempFr, "");
			updateview.setTextViewText(widgetTempTo, "");
		}
		int cc = sp.getInt("cityWeather" + Integer.toString(idx), 0);
		// The icon is cityWeatherIconBase plus the stored weather index. An unset index gives the
		// base drawable itself.
		updateview.setImageViewResource(widgetCityIcon, DrawableRes.cityWeatherIconBase + cc);
	}

	/**
	 * Downloads one feed on its own thread, saves it through _saveFetchedText, and reports the
	 * result through fetchDone or fetchFailed.
	 */
	private class FetchTask implements Runnable {
		private InputStream responseStream = null;
		private int fetchType;
		private Context ctx;

		public FetchTask(Context context, int type) {
			this.fetchType = type;
			this.ctx = context;
		}

		public void run() {
			String tls1 = "https", busurl = tls1+"://www.weatherdata.example";

			try {
				switch (fetchType) {
				
				// Types 0 and 1 append the current time in milliseconds, so each request URL is
				// different. Types 2–7 fetch fixed text pages. Any other type keeps the bare host
				// address.
				case 0:
					busurl = tls1+"://www.weatherdata.example" + "/hkwxd.php?v=2017&tm=a" + (System.currentTimeMillis());
					break;

				case 1:
					busurl = tls1+"://www.weatherdata.example" + "/hkwxww.php?tm=a" + (System.currentTimeMillis());
					break;
				
				case 2: // English
					busurl = tls1+"://www.weatherdata.example" + "/trimtxt.php?p=textonly/forecast/local.htm";
					break;
				case 3: // Chinese
					busurl = tls1+"://www.weatherdata.example" + "/trimtxt.php?p=textonly/forecast/localc.htm";
					break;
				case 4: // English
					busurl = tls1+"://www.weatherdata.example" + "/trimtxt.php?p=textonly/forecast/sccw.htm";
					break;
				case 5: // Chinese
					busurl = tls1+"://www.weatherdata.example" + "/trimtxt.php?p=textonly/forecast/sccwc.htm";
					break;
				case 6: // English
					busurl = tls1+"://www.weatherdata.example" + "/trimtxt.php?p=textonly/warning/detail.htm";
					break;
				case 7: // Chinese
					busurl = tls1+"://www.weatherdata.example" + "/trimtxt.php?p=textonly/warning/detailc.htm";
					break;
				}
				URL url = new URL(busurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// The connect timeout is 30 s and the read timeout is 18 s. Exceeding either
				// throws, which sets fetchFailed.
				conn.setConnectTimeout(30000); // 30 seconds
				conn.setReadTimeout(18000); // 18 seconds
				conn.connect();
				int responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					String h = "";
					BufferedReader br;
					Timer mytimer = new Timer();
					// The timer fires 30 s after reading starts and calls reset() on the response
					// stream, ignoring IOException. It is cancelled once reading ends.
					TimerTask mytask = new TimerTask() {
						public void run() {
							try {
								responseStream.reset();
							} catch (IOException e) {
							}
						}
					};
					responseStream = conn.getInputStream();
					mytimer.schedule(mytask, 30000);
					// Decodes the body as Big5 and appends "\r\n" to each line. The parsers depend
					// on this, since '\r' ends a record line for them.
					br = new BufferedReader(new InputStreamReader(responseStream, "big5"));
					while (true) {
						String line = br.readLine();
						if (line == null)
							break;
						h += line + "\r\n";
					}
					mytimer.cancel();
					br.close();
					// Saving comes before the flag. A parse exception from _saveForecast therefore
					// lands in the catch and sets fetchFailed, with nothing committed.
					_saveFetchedText(ctx, h, fetchType);
					fetchDone = true;
				} else {
					fetchFailed = true;
				}
			} catch (Exception v) {
				fetchFailed = true;
			}
		}
	}

	/**
	 * Runs one refresh cycle on a background thread: the main fetch, then the display refresh,
	 * then follow-up fetches chosen from the saved state.
	 */
	private class UpdateTask implements Runnable {
		private Context ctx;
		private SharedPreferences sp = null;

		/**
		 * Takes whole hours since the epoch, adds 8 and takes the value mod 24, then returns true
		 * when that hour is a multiple of 4. For example, 12:30 UTC gives (12+8)%24=20, so it
		 * returns true.
		 */
		private boolean bNeedForecast() {
			boolean isTrim;
			long curTime;
			if (sp.getString("localfc", "") == "") {
				return true;
			}
			curTime = System.currentTimeMillis();
			curTime = curTime / 1000 / 60 / 60;
			curTime += 8;
			curTime = curTime % 24;

			isTrim = ((curTime % 4) == 0) ? true : false;

			return (isTrim);
		}
		
		private boolean bNeedCityWeather() {
			int x;
			// A zero year means no city header was ever saved, or onReceive removed it on a forced
			// reload, so the city feed is fetched.
			if (sp.getInt("iWWYear", 0) == 0) {
				return true;
			}
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR,sp.getInt("iWWYear",0));
			// stored months run from 1 to 12, Calendar months from 0 to 11
			cal.set(Calendar.MONTH,sp.getInt("iWWMonth",0) - 1);
			cal.set(Calendar.DAY_OF_MONTH,sp.getInt("iWWDay",0));
			cal.set(Calendar.HOUR_OF_DAY,sp.getInt("iWWHour",0));
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long lTime = cal.getTimeInMillis();
			
			long cTime = System.currentTimeMillis();
			// The elapsed milliseconds are divided by 360,000. x>6 therefore holds once at least
			// 2,520,000 ms (42 minutes) have passed since the stored issue hour.
			x = (int) ((cTime-lTime)/(360000));
			return (x>6) ? true : false;
		}

		public UpdateTask(Context context) {
			this.ctx = context;
			sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		}

		public void run() {
			// Both flags are cleared before the main fetch so the wait below cannot see a result
			// left from an earlier cycle.
			fetchDone = false;
			fetchFailed = false;
			new Thread(new FetchTask(ctx, 0)).start();

			// Polls once a second until the main fetch finishes. There is no time limit here, only
			// the connection timeouts in FetchTask.
			while (fetchDone == false && fetchFailed == false) {
				try {
					Thread.sleep(1000);
				} catch (Exception v) {
				}
			}
			if (fetchFailed == false) {
				_sendWidgetUpdate(ctx);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					// From Android 9 the launcher icon alias is switched to match the new current
					// weather code.
					updateIconVisibility(ctx);
				}

				if (sp.getBoolean("alwaysNotify", false) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					_showOngoingNotification(ctx);
				}
				if ((sp.getBoolean("notifyPopup", false)) || (sp.getBoolean("WarningOnly", false))
						|| (sp.getBoolean("TyphoonOnly", false))) {
					_showWarningNotification(ctx);
				}

				int areaidx = sp.getInt("selectArea", -1);
				int dysplayDeg = 0;
				if (areaidx != -1) {
					if (areaidx < 26) {
						dysplayDeg = sp.getInt("areatemp" + areaidx, 0);
					}
					if (dysplayDeg == 0) {
						dysplayDeg = sp.getInt("currTempature", 0);
					}
				} else {
					dysplayDeg = sp.getInt("currTempature", 0);
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
					_updateLauncherBadge(ctx, dysplayDeg);
				
				// Warning details, city weather and forecasts are fetched on separate threads
				// after the displays above were already drawn, so they appear at a later refresh.
				int max = sp.getInt("MaxWarn", 0);
				if (max > 0) {
					new Thread(
							new FetchTask(ctx, Locale.getDefault().toString().substring(0, 2).equals("zh")
									|| sp.getBoolean("DisplayChinese", false) ? 7 : 6))
											.start();
				}
				if (bNeedCityWeather()) {
					new Thread(new FetchTask(ctx, 1)).start();
				}

				if (bNeedForecast()) {
					if (Locale.getDefault().toString().substring(0, 2).equals("zh")
							|| sp.getBoolean("DisplayChinese", false)) {
						new Thread(new FetchTask(ctx, 3)).start();
						new Thread(new FetchTask(ctx, 5)).start();
					} else {
						new Thread(new FetchTask(ctx, 2)).start();
						new Thread(new FetchTask(ctx, 4)).start();
					}
				}

			} else {
				// A failed main fetch sets the counter to 2. With no warnings the fetch threshold
				// in onReceive is 30, so the retry comes after about 29 more minutes or
				// broadcasts.
				Editor edit = sp.edit();
				edit.putInt("updatecnt", 2);
				edit.commit();
			}
		}
	}

	/**
	 * Enables the one component named ICON_ALIAS_PREFIX plus the current weather code and disables
	 * the rest. When the code is not in weatherCodes, the "00" component is enabled instead.
	 * DONT_KILL_APP keeps the process alive while components change.
	 */
	private void updateIconVisibility(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		PackageManager pm = context.getPackageManager();
		int curr = sp.getInt("currWeather", 0);
		boolean found = false;
		for (int i = 0; i < weatherCodes.length; i++) {
			boolean match = (curr == weatherCodes[i]);
			if (match)
				found = true;
			pm.setComponentEnabledSetting(
					new ComponentName(context, ICON_ALIAS_PREFIX + weatherCodes[i]), match? PackageManager.COMPONENT_ENABLED_STATE_ENABLED:PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
							PackageManager.DONT_KILL_APP);
		}
		if (found) {
			pm.setComponentEnabledSetting(new ComponentName(context, ICON_ALIAS_PREFIX + "00"),
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		} else {
			pm.setComponentEnabledSetting(new ComponentName(context, ICON_ALIAS_PREFIX + "00"),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}
	}
	
	/**
	 * Formats a date in the same yyyyMMdd form that _saveForecast stores as updateDate.
	 */
	public static String formatUpdateDate (Date udate) {
		return new SimpleDateFormat("yyyyMMdd").format(udate);
	}

	/**
	 * Each broadcast advances a counter of elapsed minutes stored as updatecnt. Once it passes 5,
	 * when a major warning is active, or 30, or on a forced reload, a fetch starts on a new thread
	 * if the network allows. Otherwise the displays may be redrawn from stored data.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
            @Override
            protected void onInsertComplete(int token, Object cookie, Uri uri) {
                Log.v("HERE", uri != null ? "setBadge success" : "setBadge fail");
            }
        };
		
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		// The default of 1024 exceeds both thresholds, so the first broadcast after install starts
		// a fetch.
		int updateCount = sp.getInt("updatecnt", 1024);
		int max = sp.getInt("MaxWarn", 0);
		boolean bBigWarn = false;
		boolean forceReload = false;
		boolean refreshLocal = false;
		boolean requestPending = false;
		String action;

		// With no stored tick, lastTick equals the current time and the counter gains 1. Otherwise
		// it gains the whole minutes elapsed. For example, 20 with a tick 7 minutes old becomes
		// 27.
		long lastTick = sp.getLong("lastTick", new Date().getTime());
		long tick = new Date().getTime();
		if (tick-lastTick>1000*60) {
			updateCount += (tick-lastTick)/(1000*60);
		} else {
			updateCount++;
		}

		Editor edit = sp.edit();
		edit.putLong("lastTick", tick);

		// A stored code below 11 (offset below 10) counts as a major warning and lowers the fetch
		// threshold from 30 to 5.
		for (int i = 0; i < max; i++) {
			int xx = sp.getInt("Warn" + i, 1) - 1;
			if (xx < 10) {
				bBigWarn = true;
				break;
			}
		}
		
		action = intent.getAction();
		if (action == null) {
			action = "";
		}

		
		// A forced reload also clears the popup gate and the saved local forecast, and removes
		// iWWYear so bNeedCityWeather returns true.
		if ((sp.getBoolean("forceReload", false)) || (action.equalsIgnoreCase("HKWX_FORCE_UPDATE"))) {
			forceReload = true;
			edit.remove("forceReload");
			edit.remove("popLastWarning");
			edit.remove("popLastWarnIcon");
			edit.remove("localfc");
			edit.remove("iWWYear");
		}

		if (sp.getBoolean("needUpdate", false)) {
			refreshLocal = true;
			edit.remove("needUpdate");
		}

		// fetch new data when the counter expired or a reload is forced
		if ((updateCount > (bBigWarn ? 5 : 30)) || forceReload) {
			// refreshLocal is dropped because UpdateTask performs the same widget, notification
			// and badge refresh after new data is saved.
			requestPending = true;
			refreshLocal = false;
			updateCount = 0;
		}
		// The reset counter is committed together with lastTick before the network is checked.
		edit.putInt("updatecnt", updateCount);
		edit.commit();

		if (requestPending) {
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectMgr.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				connected = true;
				onWifi = info.getType() == ConnectivityManager.TYPE_WIFI ? true : false;
			}

			if (connected) {
				// With WifiOnly set and a non-Wi-Fi connection, no fetch is made and only a local
				// redraw happens.
				if ((sp.getBoolean("WifiOnly", false)) && (!onWifi)) {
					requestPending = false;
					refreshLocal = true;
				}
				if (requestPending) {
					networkType = onWifi ? "Wifi" : "GPRS";
					new Thread(new UpdateTask(context.getApplicationContext())).start();
				}
			} else {
				Editor edit2 = sp.edit();
				// With no connection the counter is set just below the threshold. From 2, a fetch
				// is tried again after 4 more minutes when a major warning is active. From 15 it
				// is tried after 16 more minutes.
				edit2.putInt("updatecnt", bBigWarn ? 2 : 15);
				edit2.commit();
			}
		}

		// Redraws widgets, notifications, the icon alias and the badge from stored preferences
		// without fetching, in the same order UpdateTask uses.
		if (refreshLocal) {
			_sendWidgetUpdate(context.getApplicationContext());
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				updateIconVisibility(context);
			}
			
			if (sp.getBoolean("alwaysNotify", false) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				_showOngoingNotification(context.getApplicationContext());
			}
			if ((sp.getBoolean("notifyPopup", false)) || (sp.getBoolean("WarningOnly", false))
					|| (sp.getBoolean("TyphoonOnly", false))) {
				_showWarningNotification(context.getApplicationContext());
			}
			int areaidx = sp.getInt("selectArea", -1);
			int dysplayDeg = 0;
			if (areaidx != -1) {
				if (areaidx < 26) {
					dysplayDeg = sp.getInt("areatemp" + areaidx, 0);
				}
				if (dysplayDeg == 0) {
					dysplayDeg = sp.getInt("currTempature", 0);
				}
			} else {
				dysplayDeg = sp.getInt("currTempature", 0);
			}
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
				_updateLauncherBadge(context.getApplicationContext(), dysplayDeg);

		}
	}

	/**
	 * Each launcher icon alias is named with this prefix plus either a weather code from
	 * weatherCodes or "00".
	 */
	private static final String ICON_ALIAS_PREFIX = "com.rallenex.hkwxhd.mainIcon";
}
