/*
 * Drives the main screen under Robolectric: each test stores preferences through Host, builds
 * mainActivity, and checks views, menus, alarms, notification channels or broadcasts. storeWeather
 * writes one fixed day of readings that most tests share. text reads a view by its resource name,
 * and drawable reports which resource an ImageView's drawable came from.
 */
package com.rallenex.hkwxhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/** Stored data of today: 3 PM, light rain, 23°, two warnings, two of the first three areas. */
	static void storeWeather(String... more) {
		// updateDate gets a leading quote so Host.store keeps the all-digit date as a string, not
		// an int; currUV ends in f so it is stored as a float.
		Host.store("updatecnt=0", "updateDate='" + new SimpleDateFormat("yyyyMMdd").format(new Date()), "currTime=15",
				"currWeather=62", "currTempature=23", "currHum=70", "currUV=7.0f", "currUVType=3", "MaxWarn=2",
				"Warn0=3", "Warn1=12", "areatemp0=20", "areatemp2=22", "EAnnounce=Hello", "CAnnounce=你好",
				"mddate0=17/12", "mdTemp0=15-19", "mdhum0=65-85");
		// Nine forecast days, 0 to 8: day 0 gets icon 60 and the rest 50.
		for (int d = 0; d < 9; d++) Host.store("mdIcon" + d + "=" + (d == 0 ? 60 : 50));
		// Stored in a later commit, so a pair in more replaces the same key set above, as
		// MaxWarn=0 does in the menu test.
		Host.store(more);
	}

	static String text(mainActivity a, String id) {
		// Looks the id up by resource name at run time, so a test can name views such as
		// areaName01 as strings.
		return ((TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).getText().toString();
	}

	static int drawable(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstLaunchWritesDefaultsSchedulesAndAsksForAnUpdate() throws Exception {
		// setup runs create, start and resume, so the first-launch work is done before the
		// assertions read the preferences.
		ActivityController<mainActivity> c = Robolectric.buildActivity(mainActivity.class).setup();
		assertTrue(Host.prefs().getBoolean("alwaysNotify", false));
		assertEquals("HKWX_TIMER", shadowOf(Host.alarmFor(HKWXUpdater.class).operation).getSavedIntent().getAction());
		assertEquals("Update", Host.app().getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0).getShortLabel());
		NotificationManager nm = Host.app().getSystemService(NotificationManager.class);
		assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("hkwxhd_icon").getImportance());
		assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("hkwxhd_icon1").getImportance());
		// The forced update may go out only after queued work runs, so the looper is idled until
		// the broadcast appears, failing after 30 s.
		Host.idleUntil(Host::forcedUpdateSent);
		c.pause();
	}

	@Test
	public void showsTheStoredWeather() {
		storeWeather();
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		// currTime=15 is expected as 3:00p, the 12-hour form of 15:00.
		assertEquals("3:00p", text(a, "updateTime"));
		assertEquals("23°", text(a, "currentTemp"));
		assertEquals("70%", text(a, "humidityValue"));
		assertEquals("7.0 High", text(a, "uvValue"));
		assertEquals("Light Rain", text(a, "weatherText"));
		// currWeather 62 is expected to pick main62, and Warn0 and Warn1, 3 and 12, to pick warn03
		// and warn12.
		assertEquals(R.drawable.main62, drawable(a.findViewById(R.id.weatherIcon)));
		assertEquals(R.drawable.warn03, drawable(a.findViewById(R.id.warning0)));
		assertEquals(R.drawable.warn12, drawable(a.findViewById(R.id.warning1)));
		assertEquals(R.drawable.blank, drawable(a.findViewById(R.id.warning2)));
		// Day 0's detail is mdTemp0 with a degree sign, mdhum0 with a percent sign, a blank line,
		// then the weather text.
		assertEquals("15-19°\n65-85%\n\nCloudy", text(a, "dayDetail0"));
		// Only areas with a stored temperature appear: areatemp0 and areatemp2 fill rows 01 and 02
		// in order, so row 03 stays empty for the later tests to fill.
		assertEquals("King's Park", text(a, "areaName01"));
		assertEquals("Wong Chuk Hang", text(a, "areaName02"));
		assertEquals("22°", text(a, "areaTemp02"));
		assertEquals("", text(a, "areaName03"));
		assertEquals("Hello", text(a, "announcement"));
	}

	@Test
	public void displayChineseSwitchesTheLabels() {
		storeWeather("DisplayChinese=true");
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		assertEquals("濕度:", text(a, "humidityLabel"));
		assertEquals("微雨", text(a, "weatherText"));
		assertEquals("京士柏", text(a, "areaName01"));
		assertEquals("你好", text(a, "announcement"));
	}

	@Test
	public void menusOpenTheirScreensAndShowWarningsOnlyWhileStored() {
		storeWeather("MaxWarn=0");
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// Item 4099 sits in the submenu of item 0 only when warnings are stored: absent at
		// MaxWarn=0, present at MaxWarn=2.
		assertNull(menu.findItem(0).getSubMenu().findItem(4099));
		storeWeather();
		a = Robolectric.buildActivity(mainActivity.class).setup().get();
		menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(0).getSubMenu().findItem(4099));

		// Each item id opens the screen at the same index in screens; each check takes one started
		// intent off the queue.
		int[] items = {8193, 8194, 4098, 4097, 4099, 4100, 4101};
		Class<?>[] screens = {options.class, AboutDialog.class, localText.class, SCCWText.class, WarningText.class, majorcityW.class, apiDialog.class};
		for (int i = 0; i < items.length; i++) {
			assertTrue(a.onOptionsItemSelected(new RoboMenuItem(items[i])));
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// the context menu takes the same path
		a.onContextItemSelected(new RoboMenuItem(4101));
		assertEquals(apiDialog.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// forceReload is set false first, so the true read afterwards shows that item 8195 wrote
		// it.
		Host.store("forceReload=false");
		a.onOptionsItemSelected(new RoboMenuItem(8195));
		assertTrue(Host.prefs().getBoolean("forceReload", false));
		assertTrue(Host.forcedUpdateSent());
	}

	@Test
	public void batteryTemperatureFillsTheFirstEmptyArea() {
		storeWeather();
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		// Battery temperature comes in tenths of a degree: 315 is expected as ≈31.5°, in row 03,
		// the first row the stored weather leaves empty.
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
		Host.idle();
		assertEquals("Phone Temp.", text(a, "areaName03"));
		assertEquals("≈31.5°", text(a, "areaTemp03"));
	}

	@Test
	public void ambientSensorsFillTheFirstEmptyArea() {
		storeWeather();
		SensorManager sm = Host.app().getSystemService(SensorManager.class);
		Sensor temp = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE), hum = ShadowSensor.newInstance(Sensor.TYPE_RELATIVE_HUMIDITY);
		shadowOf(sm).addSensor(temp);
		shadowOf(sm).addSensor(hum);
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(temp).setValues(new float[] {21.5f}).build());
		Host.idle();
		// A temperature reading alone leaves row 03 empty; only after humidity arrives does the
		// row show both values.
		assertEquals("", text(a, "areaName03"));
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(hum).setValues(new float[] {45f}).build());
		Host.idle();
		assertEquals("Your Env.", text(a, "areaName03"));
		assertEquals("21.5° 45%", text(a, "areaTemp03"));
		assertFalse(shadowOf(sm).getListeners().isEmpty());
	}
}
