/*
 * Builds a settings screen whose check boxes and two spinners take their starting state from the
 * package-named SharedPreferences and write each change back with commit. Labels switch to the _c
 * string resources when the default locale starts with "zh" or DisplayChinese is set. Most
 * handlers also set needUpdate after a change, but the WifiOnly handler does not. On pause the
 * screen either cancels notification 6677 or sends HKWX_FORCE_UPDATE to HKWXUpdater, depending on
 * alwaysNotify and the Android version.
 */
package com.rallenex.hkwxhd;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;

public class options extends AppCompatActivity {
	/**
	 * Area last written to selectArea, where -1 means the prompt entry. The area listener compares
	 * against it, so a reported position that matches the stored area writes nothing.
	 */
	int areaIndex = -1;
	/**
	 * Background position last written to the background key. It is used like areaIndex to skip
	 * writes when the position has not changed.
	 */
	int backgroundIndex = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.options);
		SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// The same locale-or-DisplayChinese test runs before each label, using the pref read at
		// the start of onCreate. Toggling DisplayChinese on this screen therefore changes the
		// labels only the next time onCreate runs.
		if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) setTitle(getString(R.string.options_title_c));
		TextView text = (TextView) findViewById(R.id.lv_options_l0);
		text.setText(" "); 
		text = (TextView) findViewById(R.id.lv_options_l1);
		if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) text.setText(getString(R.string.options_basic_c));
		text = (TextView) findViewById(R.id.lv_options_l2);
		if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) text.setText(getString(R.string.options_notify_c));
		CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox_options_wifionly);
		if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) checkBox.setText(getString(R.string.options_wifionly_c));
		checkBox.setChecked(pref.getBoolean("WifiOnly", false));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each handler fetches the preferences again rather than capturing the outer pref.
				SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor pedit = pref.edit();
				if (isChecked) {
					pedit.putBoolean("WifiOnly",true);
				} else {
					// Unchecking removes the key instead of storing false. Reads default to false,
					// so both give the same result. Unlike the other check boxes, this handler
					// sets no needUpdate flag.
					pedit.remove("WifiOnly");
				}
				pedit.commit();
			}
		});
		checkBox = (CheckBox) findViewById(R.id.checkbox_options_alwaysnotify);
		// On Android O (API 26) and later this option is hidden, and onPause treats those versions
		// as if it were on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			checkBox.setVisibility(View.GONE);
		} else {
			if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) checkBox.setText(getString(R.string.options_alwaysnotify_c));
			checkBox.setChecked(pref.getBoolean("alwaysNotify", false));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
					SharedPreferences.Editor pedit = pref.edit();
					// Stores false explicitly rather than removing the key, and onPause reads the
					// key with a false default.
					pedit.putBoolean("alwaysNotify", isChecked);
					// This screen only ever sets needUpdate to true and never clears it.
					pedit.putBoolean("needUpdate", true);
					pedit.commit();
				}
			});
		}
		checkBox = (CheckBox) findViewById(R.id.checkbox_options_displaychinese);
		if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) checkBox.setText(R.string.options_displaychinese_c);
		checkBox.setChecked(pref.getBoolean("DisplayChinese", false));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor pedit = pref.edit();
				if (isChecked) {
					pedit.putBoolean("DisplayChinese",true);
				} else {
					pedit.remove("DisplayChinese");
				}
				pedit.putBoolean("needUpdate", true);
				pedit.commit();
			}
		});
		checkBox = (CheckBox) findViewById(R.id.checkbox_options_wwinnotify);
		if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) checkBox.setText(getString(R.string.options_wwinnotify_c));
		checkBox.setChecked(pref.getBoolean("DisplayWWInNotify", false));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor pedit = pref.edit();
				if (isChecked) {
					pedit.putBoolean("DisplayWWInNotify",true);
				} else {
					pedit.remove("DisplayWWInNotify");
				}
				pedit.putBoolean("needUpdate", true);
				pedit.commit();
			}
		});
		checkBox = (CheckBox) findViewById(R.id.checkbox_options_notifypopup);
		if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) checkBox.setText(getString(R.string.options_notifypopup_c));
		checkBox.setChecked(pref.getBoolean("notifyPopup", false));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor pedit = pref.edit();
				if (isChecked) {
					pedit.putBoolean("notifyPopup", true);
				} else {
					pedit.remove("notifyPopup");
				}
				pedit.putBoolean("needUpdate", true);
				pedit.commit();
			}
		});
		checkBox = (CheckBox) findViewById(R.id.checkbox_options_warningonly);
		if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) checkBox.setText(getString(R.string.options_warningonly_c));
		checkBox.setChecked(pref.getBoolean("WarningOnly", false));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor pedit = pref.edit();
				pedit.putBoolean("WarningOnly", isChecked);
				pedit.putBoolean("needUpdate", true);
				pedit.commit();
			}
		});
		checkBox = (CheckBox) findViewById(R.id.checkbox_options_typhoononly);
		if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) checkBox.setText(getString(R.string.options_typhoononly_c));
		checkBox.setChecked(pref.getBoolean("TyphoonOnly", false));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
				SharedPreferences.Editor pedit = pref.edit();
				pedit.putBoolean("TyphoonOnly", isChecked);
				pedit.putBoolean("needUpdate", true);
				pedit.commit();
			}
		});
		Spinner spinner = (Spinner)findViewById(R.id.lv_options_spinner0);
		// Slot 0 holds the select-place prompt and slots 1 to 26 hold the area names, so the array
		// has 27 entries.
		String[] strs = new String[27];
		if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) {
			strs[0] = getString(R.string.select_place_c);
		} else {
			strs[0] = getString(R.string.select_place_e);
		}
		for (int i = 0; i < 26; i++) {
			int id;
			if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) {
				// Finds resources named area1_c through area26_c (or _e) by name at run time. If a
				// name has no resource, getIdentifier returns 0 and the getString call below
				// throws.
				id = getResources().getIdentifier("area" + (i+1) + "_c", "string", getPackageName());
			} else {
				id = getResources().getIdentifier("area" + (i+1) + "_e", "string", getPackageName());
			}
			strs[i + 1] = getString(id);
		}
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, strs);
		spinner.setAdapter(spinnerAdapter);
		areaIndex = pref.getInt("selectArea", -1);
		// Stored areas count from 0, while spinner positions include the prompt, so position =
		// areaIndex + 1. No stored value (-1) shows the prompt at 0, and a stored 3 shows position
		// 4.
		spinner.setSelection(areaIndex + 1);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reverses the offset: position 0 (the prompt) stores -1, and position 5 stores 4.
				int newIndex = position - 1;
				// Skips the write when the position matches the stored area, such as a callback
				// for the selection set above. This way needUpdate is raised only on a real
				// change.
				if (newIndex != areaIndex) {
					areaIndex = newIndex;
					SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
					SharedPreferences.Editor pedit = pref.edit();
					pedit.putInt("selectArea", newIndex);
					pedit.putBoolean("needUpdate", true);
					pedit.commit();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner = (Spinner)findViewById(R.id.lv_options_spinner1);
		strs = new String[6];
		// The order fixes the stored value: 0 is transparent, 1 is white, and so on through 5 for
		// red. Positions map to stored values with no offset.
		String[] backgroundNames = {"transparent", "white", "black", "blue", "green", "red"};
		for (int i = 0; i < 6; i++) {
			int id;
			if (Locale.getDefault().toString().substring(0,2).equals("zh")||pref.getBoolean("DisplayChinese", false)) {
				// Resources are looked up by name as option_bkg_<name>_c or option_bkg_<name>_e.
				id = getResources().getIdentifier("option_bkg_" + backgroundNames[i] + "_c", "string", getPackageName());
			} else {
				id = getResources().getIdentifier("option_bkg_" + backgroundNames[i] + "_e", "string", getPackageName());
			}
			strs[i] = getString(id);
		}
		spinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, strs);
		spinner.setAdapter(spinnerAdapter);
		backgroundIndex = pref.getInt("background", 0);
		spinner.setSelection(backgroundIndex);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != backgroundIndex) {
					backgroundIndex = position;
					SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
					SharedPreferences.Editor pedit = pref.edit();
					pedit.putInt("background", position);
					pedit.putBoolean("needUpdate", true);
					pedit.commit();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	@Override
	public void onPause() {
		SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Cancels notification 6677 only on versions before Android O when alwaysNotify is off.
		// Otherwise it sends an explicit HKWX_FORCE_UPDATE broadcast to HKWXUpdater.
		if (!(pref.getBoolean("alwaysNotify", false) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
			NotificationManager nManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nManager.cancel(6677);
		} else {
			sendBroadcast(new Intent(this, HKWXUpdater.class).setAction("HKWX_FORCE_UPDATE"));
		}
		super.onPause();
	}
}
