package com.rallenex.hkwxhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): Robolectric does the host's part and no more. It opens the main screen as a
 * first launch would, places one widget, lets the app's own forced update fetch from the data
 * service replacement, then prints what the screen and the widget show. Not one of the tests:
 * the start command names it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void start() throws Exception {
		Activity main = Robolectric.buildActivity(mainActivity.class).setup().get();
		int widget = shadowOf(AppWidgetManager.getInstance(main))
				.createWidget(hkwxWidget.class, R.layout.widget);
		TextView time = main.findViewById(R.id.updateTime);
		for (int i = 0; i < 300 && time.getText().length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== main screen ==");
		print(main.findViewById(R.id.mainLayout));
		System.out.println("== widget ==");
		print(shadowOf(AppWidgetManager.getInstance(main)).getViewFor(widget));
	}

	/** Prints the texts of each group of views on one line, in screen order. */
	private static void print(View v) {
		StringBuilder row = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View child = ((ViewGroup) v).getChildAt(i);
			if (child instanceof ViewGroup) {
				if (row.length() > 0) System.out.println(row);
				row.setLength(0);
				print(child);
			} else if (child instanceof TextView && ((TextView) child).getText().length() > 0) {
				row.append(row.length() > 0 ? "  " : "").append(((TextView) child).getText().toString().replace('\n', ' ').trim());
			}
		}
		if (row.length() > 0) System.out.println(row);
	}
}
