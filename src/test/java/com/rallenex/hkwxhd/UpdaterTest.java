/*
 * Runs HKWXUpdater by broadcasting HKWX_FORCE_UPDATE or HKWX_TIMER to it. Each test then checks
 * what ends up in the preferences, the widget, notifications 6677 and 7777, and the launcher
 * aliases. Tests that fetch call Host.serve with reading overrides and wait with idleUntil for
 * keys the fetch writes. Offline or store-only tests set the active network with network and fill
 * the store with MainScreenTest.storeWeather. The helpers read back a posted notification, inflate
 * its content view to read a label, and query the enabled state of an alias component.
 */
package com.rallenex.hkwxhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
	/**
	 * The explicit component intent reaches only HKWXUpdater; idling after the send lets the
	 * receiver run before the caller asserts.
	 */
	static void send(String action) {
		Host.app().sendBroadcast(new Intent(Host.app(), HKWXUpdater.class).setAction(action));
		Host.idle();
	}

	static Notification posted(int id) {
		return shadowOf(Host.app().getSystemService(NotificationManager.class)).getNotification(id);
	}

	/**
	 * Applies the notification's RemoteViews to the app context with no parent to get a real view
	 * tree; the id must be a TextView.
	 */
	static String shown(Notification n, int id) {
		return ((TextView) n.contentView.apply(Host.app(), null).findViewById(id)).getText().toString();
	}

	static int enabled(String alias) {
		return Host.app().getPackageManager().getComponentEnabledSetting(new ComponentName(Host.app(), "com.rallenex.hkwxhd." + alias));
	}

	/**
	 * A negative type means no active network at all; any other value gives a connected network of
	 * that ConnectivityManager type.
	 */
	static void network(int type) {
		shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void forcedUpdateStoresTheReadingsAndShowsThem() throws Exception {
		Host.serve();
		Host.store("notifyPopup=true");
		AppWidgetManager mgr = AppWidgetManager.getInstance(Host.app());
		int widget = shadowOf(mgr).createWidget(hkwxWidget.class, R.layout.widget);
		send("HKWX_FORCE_UPDATE");
		SharedPreferences p = Host.prefs();
		// The fetched documents are stored over several looper turns, so a single idle is not
		// enough. The test waits for notification 6677 and for keys that come from the city and
		// text documents.
		Host.idleUntil(() -> posted(6677) != null && p.contains("MaxCity") && p.contains("localfc") && p.contains("detailwarn"));

		assertEquals(15, p.getInt("currTime", -1));
		assertEquals(62, p.getInt("currWeather", 0));
		assertEquals(18, p.getInt("currTempature", 0));
		assertEquals(82, p.getInt("currHum", 0));
		assertEquals(3.4f, p.getFloat("currUV", 0), 0);
		assertEquals(2, p.getInt("currUVType", 0));
		assertEquals(14, p.getInt("areatemp14", 0));
		assertEquals(16, p.getInt("areatemp25", 0));
		assertEquals(1, p.getInt("MaxWarn", 0));
		assertEquals(3, p.getInt("Warn0", 0));
		assertEquals("寒冷天氣警告現正生效。", p.getString("CAnnounce", ""));
		assertEquals("25/12", p.getString("mddate8", ""));
		assertEquals("15-19", p.getString("mdTemp0", ""));
		assertEquals("65-85", p.getString("mdhum0", ""));
		assertEquals(63, p.getInt("mdIcon7", 0));
		assertEquals("16/12/2026 15:00", p.getString("apiTime", ""));
		assertEquals(5, p.getInt("gapiHigh", 0));
		assertEquals(11, p.getInt("rapiHigh", 0));
		assertEquals(5, p.getInt("MaxCity", 0));
		assertEquals("TAIPEI", p.getString("cityNameE2", ""));
		assertEquals("東京", p.getString("cityNameC0", ""));
		assertEquals(-6, p.getInt("cityTempFr1", 0));
		assertEquals(6, p.getInt("cityWeather4", 0));
		assertEquals(12, p.getInt("iWWMonth", 0));
		assertEquals(15, p.getInt("iWWHour", 0));
		assertTrue(p.getString("localfc", "").startsWith("Issued at 3 PM HKT on 16 December 2026"));
		assertTrue(p.getString("detailwarn", "").contains("Please keep warm."));
		// Without DisplayChinese only the English texts are fetched, so no Chinese forecast key
		// appears.
		assertFalse(p.contains("localfc_c"));

		assertEquals("18°", ((TextView) shadowOf(mgr).getViewFor(widget).findViewById(R.id.temperature)).getText().toString());
		// With DisplayWWInNotify unset, the notification columns carry forecast dates. The next
		// test sets it and gets city names instead.
		assertEquals("17/12", shown(posted(6677), R.id.notifyLabel1));
		assertEquals("19/12", shown(posted(6677), R.id.notifyLabel3));
		// Warn0 was stored as 3, and the small icon must be the matching warn03 drawable.
		assertEquals(R.drawable.warn03, posted(6677).getSmallIcon().getResId());
		assertNotNull(posted(7777));
		// The alias for the current weather code, 62, must be enabled, and the other aliases
		// checked here must be disabled.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, enabled("mainIcon62"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabled("mainIcon00"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabled("mainIcon50"));
	}

	@Test
	public void chineseUpdateThenCitiesRedrawnFromStoreOnly() throws Exception {
		// With hour 0 and an empty warnings list, currTime must be 0 and MaxWarn 0, and no Chinese
		// warning text is stored.
		Host.serve("hour=0", "warnings=");
		Host.store("DisplayChinese=true");
		send("HKWX_FORCE_UPDATE");
		SharedPreferences p = Host.prefs();
		Host.idleUntil(() -> p.contains("MaxCity") && p.contains("localfc_c") && p.contains("sccwfc_c"));
		assertEquals(0, p.getInt("currTime", -1));
		assertEquals(0, p.getInt("MaxWarn", -1));
		assertTrue(p.getString("localfc_c", "").startsWith("2026年12月16日上午12時發出"));
		assertFalse(p.contains("detailwarn_c"));

		// The server now reports 30 degrees. The timer tick instead counts updatecnt from 3 to 4,
		// clears needUpdate and redraws from the store, so currTempature stays 18.
		Host.serve("temperature=30");
		Host.store("needUpdate=true", "DisplayWWInNotify=true", "WWInNotify1=2", "updatecnt=3");
		send("HKWX_TIMER");
		assertEquals(4, p.getInt("updatecnt", 0));
		assertFalse(p.contains("needUpdate"));
		Notification n = posted(6677);
		assertEquals("台北", shown(n, R.id.notifyLabel1));
		assertEquals("15°", shown(n, R.id.notifyTemp1));
		assertEquals("北京", shown(n, R.id.notifyLabel2));
		assertEquals(View.GONE, n.contentView.apply(Host.app(), null).findViewById(R.id.notifyColumn3).getVisibility());
		assertEquals(18, p.getInt("currTempature", 0));
	}

	@Test
	public void counterFetchesPastItsThresholdOrRestartsOffline() {
		network(-1);
		long now = System.currentTimeMillis();
		// counter before, warning code (0 none), minutes since the last tick, counter after
		int[][] cases = {{29, 0, 0, 30}, {30, 0, 0, 15}, {5, 3, 0, 2}, {5, 12, 0, 6}, {20, 0, 7, 27}};
		// Traced rows: 29 with no warning becomes 30, but 30 falls back to 15. A counter of 5
		// becomes 2 under warning 3 but 6 under warning 12. With a last tick 7 minutes ago, 20
		// becomes 27.
		for (int[] c : cases) {
			Host.store("updatecnt=" + c[0], "MaxWarn=" + (c[1] > 0 ? 1 : 0), "Warn0=" + c[1], "lastTick=" + (now - c[2] * 60000L) + "L");
			send("HKWX_TIMER");
			assertEquals(c[3], Host.prefs().getInt("updatecnt", 0));
		}
	}

	@Test
	public void wifiOnlyOnMobileRedrawsFromStoreWithoutFetching() {
		// On mobile data with WifiOnly set, a forced update must not fetch, so updatecnt stays 0.
		// Notification 6677 is still posted from the stored weather.
		network(ConnectivityManager.TYPE_MOBILE);
		MainScreenTest.storeWeather("WifiOnly=true");
		send("HKWX_FORCE_UPDATE");
		assertEquals(0, Host.prefs().getInt("updatecnt", -1));
		assertEquals(R.drawable.warn03, posted(6677).getSmallIcon().getResId());
	}

	@Test
	public void warningOnlyPostsOnceADayAndTyphoonOnlyNeedsATyphoonSignal() {
		// needUpdate is set before every tick. The first warning tick posts 7777; after the
		// notifications are cleared, a second tick on the same day posts nothing.
		MainScreenTest.storeWeather("MaxWarn=1", "WarningOnly=true", "needUpdate=true");
		send("HKWX_TIMER");
		assertNotNull(posted(7777));
		Host.app().getSystemService(NotificationManager.class).cancelAll();
		Host.store("needUpdate=true");
		send("HKWX_TIMER");
		assertNull(posted(7777));
		// Resetting popLastWarning to 0 lifts the once-a-day limit. Under TyphoonOnly, warning
		// code 12 still posts nothing, while code 1 posts.
		Host.store("WarningOnly=false", "TyphoonOnly=true", "Warn0=12", "popLastWarning=0L", "needUpdate=true");
		send("HKWX_TIMER");
		assertNull(posted(7777));
		Host.store("Warn0=1", "popLastWarning=0L", "needUpdate=true");
		send("HKWX_TIMER");
		assertNotNull(posted(7777));
		// an update that shows nothing leaves the day counting from the last popup
		Host.app().getSystemService(NotificationManager.class).cancelAll();
		Host.store("MaxWarn=0", "popLastWarning=" + (System.currentTimeMillis() - 25 * 3600000L) + "L", "needUpdate=true");
		send("HKWX_TIMER");
		assertNull(posted(7777));
		// The last popup was 25 hours ago, so a returning warning posts again even though the tick
		// in between showed nothing.
		Host.store("MaxWarn=1", "Warn0=3", "updatecnt=0", "needUpdate=true");
		send("HKWX_TIMER");
		assertNotNull(posted(7777));
	}

	@Test
	public void failedFetchStoresNothingAndRetriesSooner() throws Exception {
		// Hour 25 is outside 0 to 23, so the fetch fails. Nothing is stored, no notification is
		// posted, and updatecnt must become 2.
		Host.serve("hour=25");
		send("HKWX_FORCE_UPDATE");
		Host.idleUntil(() -> Host.prefs().getInt("updatecnt", 0) == 2);
		assertFalse(Host.prefs().contains("updateDate"));
		assertFalse(Host.prefs().contains("currWeather"));
		assertNull(posted(6677));
	}
}
