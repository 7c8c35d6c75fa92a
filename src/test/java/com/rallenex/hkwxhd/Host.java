package com.rallenex.hkwxhd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import weatherdata.WeatherDataService;

/**
 * What the tests share: the app's preferences, the main looper, the alarms and broadcasts, and
 * the data service replacement.
 */
final class Host {
	static final Path READINGS = Path.of(System.getProperty("tls.dir")).resolveSibling("test-readings.properties");

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences(app().getPackageName(), 0);
	}

	/** Stores "key=value" pairs, typed by the value: true/false, 1.5f, 123L, 12, else ('12 too) a string. */
	static void store(String... pairs) {
		SharedPreferences.Editor e = prefs().edit();
		for (String pair : pairs) {
			String k = pair.substring(0, pair.indexOf('=')), v = pair.substring(pair.indexOf('=') + 1);
			if (v.startsWith("'")) e.putString(k, v.substring(1));
			else if (v.equals("true") || v.equals("false")) e.putBoolean(k, Boolean.parseBoolean(v));
			else if (v.matches("-?\\d+\\.\\d+f")) e.putFloat(k, Float.parseFloat(v));
			else if (v.matches("-?\\d+L")) e.putLong(k, Long.parseLong(v.substring(0, v.length() - 1)));
			else if (v.matches("-?\\d+")) e.putInt(k, Integer.parseInt(v));
			else e.putString(k, v);
		}
		e.commit();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds, for up to 30 s. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** The alarm whose broadcast goes to the given receiver, or null. */
	static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) return a;
		}
		return null;
	}

	/** Whether a HKWX_FORCE_UPDATE broadcast went to the updater. */
	static boolean forcedUpdateSent() {
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if ("HKWX_FORCE_UPDATE".equals(i.getAction()) && i.getComponent().getClassName().equals(HKWXUpdater.class.getName())) return true;
		}
		return false;
	}

	/**
	 * Starts the data service replacement once for all tests, then gives it the tests' readings
	 * with the given "key=value" changes.
	 */
	static void serve(String... changes) throws Exception {
		if (System.getProperty("hkwx.service") == null) {
			WeatherDataService.start(READINGS, Path.of(System.getProperty("tls.dir"), "server.p12"), 443);
			System.setProperty("hkwx.service", "on");
		}
		Properties readings = new Properties();
		try (Reader in = new InputStreamReader(Host.class.getResourceAsStream("/readings.properties"), StandardCharsets.UTF_8)) {
			readings.load(in);
		}
		for (String c : changes) {
			readings.setProperty(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1));
		}
		try (Writer out = Files.newBufferedWriter(READINGS, StandardCharsets.UTF_8)) {
			readings.store(out, null);
		}
	}
}
