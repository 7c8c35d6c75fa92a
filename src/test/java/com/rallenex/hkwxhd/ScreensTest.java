/*
 * Builds the app's screens with Robolectric activity controllers and checks what each one shows or
 * writes to the shared preferences. The options screen is driven one control at a time, then
 * paused. The other tests call Host.store before building a screen, and build it again after
 * changing the store, so that the screen shows the new values. The English and Chinese cases
 * differ only in the DisplayChinese key.
 */
package com.rallenex.hkwxhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The cast is not checked, so the id must name a TextView or a subclass such as CheckBox; an
	 * id missing from the layout gives a NullPointerException.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void optionsWriteEachControlAtOnceAndAskForAnUpdateOnLeaving() {
		ActivityController<options> c = Robolectric.buildActivity(options.class).setup();
		options a = c.get();
		assertEquals(View.GONE, a.findViewById(R.id.checkbox_options_alwaysnotify).getVisibility());
		// boxes and keys are parallel arrays. Clicking boxes[i] must store true under keys[i] at
		// once, with no save step, and the key is also the assertion message.
		int[] boxes = {R.id.checkbox_options_wifionly, R.id.checkbox_options_displaychinese, R.id.checkbox_options_wwinnotify,
				R.id.checkbox_options_notifypopup, R.id.checkbox_options_warningonly, R.id.checkbox_options_typhoononly};
		String[] keys = {"WifiOnly", "DisplayChinese", "DisplayWWInNotify", "notifyPopup", "WarningOnly", "TyphoonOnly"};
		for (int i = 0; i < boxes.length; i++) {
			((CheckBox) a.findViewById(boxes[i])).performClick();
			assertTrue(keys[i], Host.prefs().getBoolean(keys[i], false));
		}
		assertTrue(Host.prefs().getBoolean("needUpdate", false));
		((CheckBox) a.findViewById(R.id.checkbox_options_wifionly)).performClick();
		// Unchecking removes the key instead of storing false, so the check uses contains rather
		// than the value.
		assertFalse(Host.prefs().contains("WifiOnly"));

		Spinner area = a.findViewById(R.id.lv_options_spinner0);
		// Position 0 is a prompt, so places start at position 1. Choosing position 5 must
		// therefore store selectArea 4, while the colour spinner stores its position 3 unchanged.
		assertEquals("Select a place", area.getItemAtPosition(0));
		assertEquals("Sai Kung", area.getItemAtPosition(10));
		area.setSelection(5);
		((Spinner) a.findViewById(R.id.lv_options_spinner1)).setSelection(3);
		// Spinner selection callbacks are posted rather than run at once, so the looper is idled
		// before the preferences are read.
		Host.idle();
		assertEquals(4, Host.prefs().getInt("selectArea", -1));
		assertEquals(3, Host.prefs().getInt("background", 0));
		// Pausing the screen, not any single control, is what must send the forced update.
		c.pause();
		assertTrue(Host.forcedUpdateSent());
	}

	@Test
	public void optionsShowChineseLabels() {
		Host.store("DisplayChinese=true");
		options a = Robolectric.buildActivity(options.class).setup().get();
		assertEquals("顯示中文", text(a, R.id.checkbox_options_displaychinese));
		assertEquals("紅色", ((Spinner) a.findViewById(R.id.lv_options_spinner1)).getItemAtPosition(5));
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutDialog a = Robolectric.buildActivity(AboutDialog.class).setup().get();
		assertEquals("HK Weather 1.0", a.getTitle().toString());
		assertEquals("1.0", text(a, R.id.version_text));
	}

	@Test
	public void apiShowsEachLevelWithItsBandAndColour() {
		Host.store("apiTime=16/12 15:00", "gapiLow=2", "gapiHigh=5", "rapiLow=7", "rapiHigh=9");
		apiDialog a = Robolectric.buildActivity(apiDialog.class).setup().get();
		assertEquals("16/12 15:00", text(a, R.id.api_time));
		int[] views = {R.id.gapi_low, R.id.gapi_high, R.id.rapi_low, R.id.rapi_high};
		String[] texts = {"2\nLow", "5\nMedium", "7\nHigh", "9\nVery High"};
		int[] colours = {0xFF336633, 0xFF336666, 0xFF666633, 0xFF663333};
		for (int i = 0; i < views.length; i++) {
			assertEquals(texts[i], text(a, views[i]));
			assertEquals(colours[i], ((ColorDrawable) a.findViewById(views[i]).getBackground()).getColor());
		}
		// A roadside high of 11 is above 10, so it must show as 10+ with the Chinese band name and
		// its own darker colour. The dialog is built again so that it shows the new store.
		Host.store("rapiHigh=11", "DisplayChinese=true");
		a = Robolectric.buildActivity(apiDialog.class).setup().get();
		assertEquals("10+\n嚴重", text(a, R.id.rapi_high));
		assertEquals(0xFF111111, ((ColorDrawable) a.findViewById(R.id.rapi_high).getBackground()).getColor());
		assertEquals("至", text(a, R.id.gapi_to));
	}

	@Test
	public void textPagesShowTheirStoredTexts() {
		// Only the Chinese SCCW text is stored, so the English SCCW page must show a dash. Once
		// DisplayChinese is set, the same activity shows the Chinese title and text.
		Host.store("localfc=Fine and dry.", "detailwarn=Cold weather.", "sccwfc_c=東北風。");
		Activity a = Robolectric.buildActivity(localText.class).setup().get();
		assertEquals("Local Weather Forecast", a.getTitle().toString());
		assertEquals("Fine and dry.", text(a, R.id.text_content));
		a = Robolectric.buildActivity(SCCWText.class).setup().get();
		assertEquals("-", text(a, R.id.text_content));
		a = Robolectric.buildActivity(WarningText.class).setup().get();
		assertEquals("Warnings", a.getTitle().toString());
		assertEquals("Cold weather.", text(a, R.id.text_content));
		Host.store("DisplayChinese=true");
		a = Robolectric.buildActivity(SCCWText.class).setup().get();
		assertEquals("華南海域天氣", a.getTitle().toString());
		assertEquals("東北風。", text(a, R.id.text_content));
	}

	@Test
	public void shortcutAsksForAnUpdateAndCloses() {
		Activity a = Robolectric.buildActivity(ShortcutCalling.class).setup().get();
		assertTrue(Host.forcedUpdateSent());
		assertTrue(a.isFinishing());
	}
}
