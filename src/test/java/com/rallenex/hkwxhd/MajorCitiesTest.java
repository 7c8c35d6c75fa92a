/*
 * Checks the major cities list: open stores three cities, builds majorcityW, waits for three
 * adapter rows and a closed dialog, then lays out the rows. Tests read row views, switch
 * DisplayChinese, and pick row popup items that store a notification city.
 */
package com.rallenex.hkwxhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class MajorCitiesTest {
	static ListView open() throws Exception {
		// City 2 has 18 to 25 and weather 7, so its row should read 18°-25° and show city07, which
		// is cityWeatherIconBase plus 7 in CityAdapter.
		Host.store("MaxCity=3", "cityNameC0=東京", "cityNameE0=TOKYO", "cityTempFr0=6", "cityTempTo0=13", "cityWeather0=0",
				"cityNameC1=北京", "cityNameE1=BEIJING", "cityTempFr1=-6", "cityTempTo1=3", "cityWeather1=2",
				"cityNameC2=倫敦", "cityNameE2=LONDON", "cityTempFr2=18", "cityTempTo2=25", "cityWeather2=7");
		ListView list = Robolectric.buildActivity(majorcityW.class).setup().get().findViewById(R.id.city_list);
		Host.idleUntil(() -> list.getAdapter().getCount() == 3);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// populateItems creates the row views, so getChildAt returns rows rather than null.
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void listsTheStoredCities() throws Exception {
		ListView list = open();
		View row = list.getChildAt(2);
		assertEquals("LONDON", ((TextView) row.findViewById(R.id.city_name)).getText().toString());
		assertEquals("18°-25°", ((TextView) row.findViewById(R.id.city_temp)).getText().toString());
		assertEquals(R.drawable.city07, MainScreenTest.drawable((ImageView) row.findViewById(R.id.city_icon)));
		// open stores the cities again but keeps DisplayChinese, so the reopened list shows
		// Chinese names.
		Host.store("DisplayChinese=true");
		assertEquals("北京", ((TextView) open().getChildAt(1).findViewById(R.id.city_name)).getText().toString());
	}

	@Test
	public void rowMenuStoresTheNotificationCity() throws Exception {
		ListView list = open();
		for (int item = 1; item <= 2; item++) {
			Host.store("needUpdate=false");
			// Choosing item 1 or 2 on row 1 must store 1 under WWInNotify1 or WWInNotify2 and set
			// needUpdate, which is reset to false before each pass.
			shadowOf(list).performItemClick(1);
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
			assertEquals(1, Host.prefs().getInt("WWInNotify" + item, -1));
			assertTrue(Host.prefs().getBoolean("needUpdate", false));
		}
	}
}
