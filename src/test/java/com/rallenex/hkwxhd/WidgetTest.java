/*
 * Checks WidgetUpdater.updateWidget and the hkwxWidget provider. filled builds a RemoteViews for a
 * layout, lets updateWidget fill it from the stored preferences, then inflates it so the views can
 * be read. The widget layout and both notification layouts must show the same values. Other tests
 * place a widget through the shadow AppWidgetManager, or call onUpdate and onDeleted directly,
 * then check the views, alarms and the started activity. The last test requires each DrawableRes
 * base constant plus an offset to equal the id of the matching named drawable.
 */
package com.rallenex.hkwxhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import weather.widget.DrawableRes;
import weather.widget.LayoutRes;
import weather.widget.WidgetUpdater;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * updateWidget gets only the context and the bare views, so everything shown must come from
	 * the stored preferences.
	 */
	static View filled(int layout) {
		RemoteViews rv = new RemoteViews(Host.app().getPackageName(), layout);
		WidgetUpdater.updateWidget(Host.app(), rv);
		return rv.apply(Host.app(), null);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void fillsTheStoredValues() {
		// With the same stored weather, selectArea 2 gives 22°, where the default store gives 23°
		// in the placed-widget test. A set web_verno must switch on the update icon.
		MainScreenTest.storeWeather("selectArea=2", "background=3", "web_verno='5");
		for (int layout : new int[] {LayoutRes.widget_v27, LayoutRes.notifyLayout, LayoutRes.notifyLayoutApi30}) {
			View v = filled(layout);
			assertEquals("", text(v, R.id.message));
			// The time uses a 12-hour clock with a one-letter suffix, so hour 15 reads 3:00p.
			assertEquals("3:00p", text(v, R.id.updateTime));
			assertEquals("22°", text(v, R.id.temperature));
			assertEquals("70%", text(v, R.id.humidity));
			assertEquals("7.0 High", text(v, R.id.uvIndex));
			assertEquals("Light Rain", text(v, R.id.weatherText));
			assertEquals(1724697855, ((ColorDrawable) v.findViewById(R.id.background).getBackground()).getColor());
			assertEquals(R.drawable.main62, MainScreenTest.drawable(v.findViewById(R.id.weatherIcon)));
			assertEquals(R.drawable.warn12, MainScreenTest.drawable(v.findViewById(R.id.warn1)));
			assertEquals(R.drawable.blank, MainScreenTest.drawable(v.findViewById(R.id.warn2)));
			assertEquals(R.drawable.update_available, MainScreenTest.drawable(v.findViewById(R.id.updateIcon)));
		}
	}

	@Test
	public void showsTheDataDateWhenItIsNotToday() {
		// When updateDate is not today, the time is prefixed with a yyyy/MM/dd date; currTime 0
		// reads 12:00a.
		MainScreenTest.storeWeather("updateDate='20200105", "currTime=0");
		assertEquals("2020/01/05 12:00a", text(filled(LayoutRes.widget), R.id.updateTime));
	}

	@Test
	public void saysThereIsNoDataYet() {
		// With an empty store, the message says there is no data, and the weather icon falls back
		// to noweather.
		assertEquals("No data yet, updating…", text(filled(LayoutRes.widget), R.id.message));
		Host.store("DisplayChinese=true");
		View v = filled(LayoutRes.widget);
		assertEquals("未有資料，正在更新…", text(v, R.id.message));
		assertEquals(R.drawable.noweather, MainScreenTest.drawable(v.findViewById(R.id.weatherIcon)));
	}

	@Test
	public void placedWidgetOpensTheMainScreenAndReArmsTheTimer() {
		MainScreenTest.storeWeather();
		ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(Host.app()));
		int id = wm.createWidget(hkwxWidget.class, R.layout.widget);
		// The update broadcast must carry the widget ids; handling it must also re-arm the updater
		// alarm with action HKWX_TIMER.
		Host.app().sendBroadcast(new Intent(Host.app(), hkwxWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		Host.idle();
		View v = wm.getViewFor(id);
		assertEquals("23°", text(v, R.id.temperature));
		assertEquals("HKWX_TIMER", shadowOf(Host.alarmFor(HKWXUpdater.class).operation).getSavedIntent().getAction());
		v.findViewById(R.id.widget_layout).performClick();
		assertEquals(mainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void lockScreenGetsTheKeyguardLayout() {
		// The keyguard host category selects the lock-screen layout. Its date follows the MMM d E
		// pattern of the default locale, and its next-alarm row is hidden.
		Bundle keyguard = new Bundle();
		keyguard.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
		AppWidgetManager mgr = AppWidgetManager.getInstance(Host.app());
		int id = shadowOf(mgr).createWidget(hkwxWidget.class, R.layout.widget);
		mgr.updateAppWidgetOptions(id, keyguard);
		new hkwxWidget().onUpdate(Host.app(), mgr, new int[] {id});
		View v = shadowOf(mgr).getViewFor(id);
		assertEquals(new SimpleDateFormat("MMM d E").format(new Date()), text(v, R.id.widget_date));
		assertEquals(View.GONE, v.findViewById(R.id.next_alarm_row).getVisibility());
	}

	@Test
	public void deletingCancelsTheHeartbeat() {
		Context c = Host.app();
		// PendingIntents match by action and data, so this intent matches the widget's heartbeat.
		// Deleting widget 1 must still cancel the alarm whose URI ends in 0.
		Intent beat = new Intent("hkwx_heartbeat").setData(Uri.parse("hkwx_widget://widget/id/0"));
		AlarmManager am = c.getSystemService(AlarmManager.class);
		am.set(AlarmManager.RTC, 0, PendingIntent.getBroadcast(c, 0, beat, PendingIntent.FLAG_IMMUTABLE));
		new hkwxWidget().onDeleted(c, new int[] {1});
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	@Test
	public void iconRunsHaveConsecutiveIds() {
		Context c = Host.app();
		for (int i = 1; i <= 21; i++) {
			assertEquals(c.getResources().getIdentifier(String.format("warn%02d", i), "drawable", c.getPackageName()), DrawableRes.warningIconBase + i - 1);
		}
		for (int i = 0; i < 8; i++) {
			assertEquals(c.getResources().getIdentifier(String.format("city%02d", i), "drawable", c.getPackageName()), DrawableRes.cityWeatherIconBase + i);
		}
		// Each row is first code, last code and base. For example, main62 must have the id
		// iconGroup60 + 62 − 60, that is base plus 2.
		int[][] groups = {{50, 54, DrawableRes.iconGroup50}, {60, 65, DrawableRes.iconGroup60}, {70, 77, DrawableRes.iconGroup70},
				{80, 85, DrawableRes.iconGroup80}, {90, 93, DrawableRes.iconGroup90}};
		for (int[] g : groups) {
			for (int code = g[0]; code <= g[1]; code++) {
				assertEquals(c.getResources().getIdentifier("main" + code, "drawable", c.getPackageName()), g[2] + code - g[0]);
			}
		}
	}
}
