/*
 * Shows current Hong Kong weather, active warnings, a nine-day forecast, area temperatures and an
 * announcement, all read from the package-named SharedPreferences that HKWXUpdater broadcasts
 * fill. onCreate seeds default preferences, schedules a one-minute repeating alarm broadcast to
 * HKWXUpdater, and registers a launcher shortcut and two notification channels. onResume either
 * repaints at once through UiRefresher or, when no updateDate is stored, forces an update from a
 * worker thread and polls until data appears. UiRefresher records the first blank area row in
 * firstEmptyAreaIndex, and the battery receiver or the ambient sensor callback later writes the
 * phone's own reading into that row. The options and context menus share item ids, and
 * onOptionsItemSelected dispatches both.
 */
package com.rallenex.hkwxhd;

import weather.widget.AppResources;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class mainActivity extends AppCompatActivity implements SensorEventListener{
	/**
	 * Static, so it is shared by every instance of the activity. It is set at the end of
	 * UiRefresher.run from MaxWarn and read by both menu builders to decide whether to add the
	 * Warnings entry.
	 */
	private static boolean warningsActive;
	private SensorManager sensorManager;
	private Sensor ambientTempSensor, humiditySensor;
	/**
	 * Row index of the first blank area row, or -1 when none is known yet. UiRefresher writes it,
	 * and batteryReceiver and the sensor callback read it on the UI thread.
	 */
	private int firstEmptyAreaIndex = -1;
	/**
	 * -99 means no reading yet; onSensorChanged only paints once neither value is -99.
	 */
	private float ambientTemp = -99, ambientHumidity = -99;
	private AppCompatActivity activity = null;
	/**
	 * True between onResume and onPause; the polling thread started in onResume stops as soon as
	 * it turns false.
	 */
	private boolean resumed = false;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menu items use the same ids as the options menu, so one switch handles both.
		return onOptionsItemSelected(item);
	}

	/**
	 * Returns false when updateDate is absent or empty, and in that case also stores
	 * forceReload=true. commit() writes synchronously, so the flag is already stored when onResume
	 * broadcasts the forced update.
	 */
	private boolean checkUpdateDate(){
		boolean retvalue = true;
		SharedPreferences settings = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
		String updateDate = settings.getString("updateDate","");
		if (updateDate.length() == 0){
			SharedPreferences.Editor settingsEditor = settings.edit();
			settingsEditor.putBoolean("forceReload",true);
			settingsEditor.commit();
			retvalue = false;
		}
		return retvalue;
	}
	
	/**
	 * Writes the default value for every stored key except updateDate, which keeps whatever was
	 * there before. It also stores updatecnt as 1024, the same value onCreate tests before calling
	 * this method.
	 */
	private void resetPreferences(SharedPreferences p){
		SharedPreferences.Editor settingsEditor = p.edit();
		settingsEditor.putInt("updatecnt",1024);
		settingsEditor.putLong("lastTick",new Date().getTime());
		settingsEditor.putInt("MaxWarn",0);
		settingsEditor.putBoolean("forceReload",true);
		settingsEditor.putBoolean("needUpdate",false);
		settingsEditor.putBoolean("WifiOnly",false);
		settingsEditor.putBoolean("WarningOnly",false);
		settingsEditor.putLong("FCDateTime",0);
		settingsEditor.putInt("iWWYear",0);
		settingsEditor.putInt("iWWMonth",0);
		settingsEditor.putInt("iWWDay",0);
		settingsEditor.putInt("iWWHour",0);
		settingsEditor.putBoolean("DisplayChinese",false);

		// Text values come in pairs; the _c key holds the Chinese text of the plain key.
		settingsEditor.putString("localfc","");
		settingsEditor.putString("localfc_c","");
		settingsEditor.putString("sccwfc","");
		settingsEditor.putString("sccwfc_c","");
		settingsEditor.putString("detailwarn","");
		settingsEditor.putString("detailwarn_c","");

		settingsEditor.putInt("currTime",0);
		settingsEditor.putInt("currWeather", 0);
		settingsEditor.putInt("currTempature", 0);
		settingsEditor.putInt("currHum",0);
		settingsEditor.putFloat("currUV", 0);
		settingsEditor.putInt("currUVType", 0);
		settingsEditor.putString("EAnnounce","");
		settingsEditor.putString("CAnnounce","");
		
		// API forecast fields; both ranges start at 0.
		settingsEditor.putString("apiTime","");
		settingsEditor.putInt("gapiLow",0);
		settingsEditor.putInt("gapiHigh",0);
		settingsEditor.putInt("rapiLow",0);
		settingsEditor.putInt("rapiHigh",0);
		
		// Popup notifications start off, while alwaysNotify starts on.
		settingsEditor.putBoolean("notifyPopup",false);
		settingsEditor.putBoolean("alwaysNotify",true);
		settingsEditor.commit();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {		
	}

	/**
	 * Initialises the sensors, seeds preferences, schedules the updater alarm, and creates the
	 * shortcut, layout, context menu and notification channels.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager != null){
			List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
			for (int i=0; i<deviceSensors.size(); i++){
				Sensor s1 = deviceSensors.get(i);
			}
			// Either sensor may be absent and then stays null; onResume and onPause branch on
			// these nulls.
			ambientTempSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
			humiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
		}
		SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		// 1024 is also the default for a missing key, so a first launch with no stored updatecnt
		// always resets.
		if (settings.getInt("updatecnt",1024) == 1024){
			resetPreferences(settings);
		}
		// Schedule the periodic update broadcast
		Intent updaterI = new Intent(this, HKWXUpdater.class);
		// HKWX_TIMER marks periodic ticks, separate from the HKWX_FORCE_UPDATE action that the
		// menu and shortcut send.
		updaterI.setAction("HKWX_TIMER");
		updaterI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// With a fixed request code 0 and FLAG_UPDATE_CURRENT, each onCreate gets the same
			// PendingIntent, so setting the alarm again replaces the earlier alarm instead of
			// adding another. FLAG_IMMUTABLE is required for PendingIntents on newer Android
			// releases.
			PendingIntent alarmPI = PendingIntent.getBroadcast(this, 0, updaterI, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
			// RTC does not wake the device. The first tick is due now and then roughly every 60 *
			// 1000 ms, one minute. Any failure is swallowed so the activity still opens.
			am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),60 * 1000, alarmPI);
		} catch (Exception ex){
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			String shortLabel;
			String longLabel;
			ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
			// Uses the first two characters of the locale string, so "zh_HK" and "zh_TW" both
			// choose Chinese labels.
			if (Locale.getDefault().toString().substring(0,2).equals("zh")){
				shortLabel = "更新";
				longLabel = "立即更新天氣";
			} else {
				shortLabel = "Update";
				longLabel = "Update Weathers";
			}
			Intent i;
			// The shortcut opens ShortcutCalling with the same HKWX_FORCE_UPDATE action that the
			// menu Update item broadcasts.
			i = new Intent(activity, ShortcutCalling.class);
			i.setAction("HKWX_FORCE_UPDATE");

			ShortcutInfo shortcut = new ShortcutInfo.Builder(this,"id1")
					.setShortLabel(shortLabel)
					.setLongLabel(longLabel)
					.setIcon(Icon.createWithResource(this, android.R.drawable.ic_popup_sync))
					.setIntent(i)
					.build();
			// setDynamicShortcuts replaces the whole dynamic set, so running onCreate again never
			// duplicates the id1 shortcut.
			shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut));
		}

		setContentView(AppResources.LayoutRes.main);
		// A long press on the main layout opens the context menu built in onCreateContextMenu.
		registerForContextMenu(findViewById(AppResources.IdRes.mainLayout));

		// Notification channels exist only from Android O. Creating a channel whose id already
		// exists updates its name and description but keeps any importance the user has changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			String channelName = getString(AppResources.StringRes.channelInfoEn);
			if (Locale.getDefault().toString().substring(0,2).equals("zh")){
				channelName = getString(AppResources.StringRes.channelInfoZh);
			}
			// Low-importance channel for ordinary information, with a badge shown.
			NotificationChannel infoChannel = new NotificationChannel("hkwxhd_icon",
					channelName,
					NotificationManager.IMPORTANCE_LOW);
			infoChannel.setDescription(channelName);
			infoChannel.setShowBadge(true);							
			nm.createNotificationChannel(infoChannel);				

			channelName = getString(AppResources.StringRes.channelWarningEn);
			if (Locale.getDefault().toString().substring(0,2).equals("zh")){
				channelName = getString(AppResources.StringRes.channelWarningZh);
			}
			// High-importance channel for warnings, without a badge.
			NotificationChannel warningChannel = new NotificationChannel("hkwxhd_icon1",
					channelName,
					NotificationManager.IMPORTANCE_HIGH);
			warningChannel.setDescription(channelName);
			warningChannel.setShowBadge(false);		
			warningChannel.setLightColor(Color.GREEN);
			// VISIBILITY_SECRET keeps these notifications off the lock screen.
			warningChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			nm.createNotificationChannel(warningChannel);				
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		String q1,q2,q3,q4,q5,q6,q7,q8,q9;

		if (Locale.getDefault().toString().substring(0,2).equals("zh")){
			q1 =  "設定";
			q2 = "有關";
			q3 = "更新";
			q4 = "檢視";
			q5 = "本地天氣預測";
			q6 = "世界各大地市天氣預測";
			q7 = "空氣污染指數";
			q8 = "華南海域天氣";
			q9 = "生效警告";
		} else {
			q1 = "Options";
			q2 = "About";
			q3 = "Update";
			q4 = "View";
			q5 = "Local Weather Forecast";
			q6 = "Major Cities Weather Forecast";
			q7 = "API Forecast";
			q8 = "S.C.C.W.";
			q9 = "Warnings";
		}

		// Ids 8193 to 8195 and 4097 to 4101 must match the cases in onOptionsItemSelected.
		menu.add(0,8193, 0,q1);
		menu.add(1,8194, 0,q2);
		menu.add(1,8195,1,q3);
		// The submenu header has id 0, which onOptionsItemSelected does not handle and so returns
		// false for.
		SubMenu viewMenu = menu.addSubMenu(1,0,2,q4);
		viewMenu.add(0,4098,0,q5);
		viewMenu.add(0,4097,0,q8);
		if (warningsActive){
			viewMenu.add(0,4099,0,q9); // Warnings
		}
		viewMenu.add(0,4100,0,q6);
		viewMenu.add(0,4101,0,q7);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		String q1,q2,q3,q4,q5,q6,q7,q8,q9;
		if (Locale.getDefault().toString().substring(0,2).equals("zh")){
			q1 =  "設定";
			q2 = "有關";
			q3 = "更新";
			q4 = "檢視";
			q5 = "本地天氣預測";
			q6 = "世界各大地市天氣預測";
			q7 = "空氣污染指數";
			q8 = "華南海域天氣";
			q9 = "生效警告";
		} else {
			q1 = "Options";
			q2 = "About";
			q3 = "Update";
			q4 = "View";
			q5 = "Local Weather Forecast";
			q6 = "Major Cities Weather Forecast";
			q7 = "API Forecast";
			q8 = "S.C.C.W.";
			q9 = "Warnings";
		}

		menu.add(0,8193, 0,q1).setIcon(android.R.drawable.ic_menu_preferences); // Options
		menu.add(1,8194, 0,q2).setIcon(android.R.drawable.ic_menu_info_details); // About
		menu.add(1,8195,1,q3).setIcon(android.R.drawable.ic_menu_rotate); // Update
		SubMenu viewMenu = menu.addSubMenu(1,0,2,q4).setIcon(android.R.drawable.ic_menu_view); // View
		viewMenu.add(0,4098,0,q5); // Local Weather Forecast
		viewMenu.add(0,4097,0,q8); // SCCW Forecast
		// Each refresh invalidates the options menu, so this entry reflects warningsActive as
		// the latest refresh left it.
		if (warningsActive){
			viewMenu.add(0,4099,0,q9); // Warnings
		}
		viewMenu.add(0,4100,0,q6); // Major Cities Weather Forecast
		viewMenu.add(0,4101,0,q7); // API Forecast
		
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case 8193:
			Intent optnI = new Intent();
			optnI.setClassName(this, getPackageName() + ".options");
			startActivity(optnI);
			return true;
		case 8194:
			Intent aboutI = new Intent();
			aboutI.setClassName(this, getPackageName() + ".AboutDialog");
			startActivity(aboutI);
			return true;
		case 8195:
			// forceReload is committed synchronously before the broadcast, so HKWXUpdater can
			// already read it when it handles HKWX_FORCE_UPDATE.
			SharedPreferences settings = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
			SharedPreferences.Editor settingsEditor = settings.edit();
			settingsEditor.putBoolean("forceReload",true);
			settingsEditor.commit();

			Intent in = new Intent(activity, HKWXUpdater.class).setAction("HKWX_FORCE_UPDATE");
			sendBroadcast(in);
			
			return true;
		case 4098:
			Intent i = new Intent(); // LOCAL FC
			i.setClassName(this,getPackageName() + ".localText");
			startActivity(i);
			return true;
		case 4097:
			Intent i1 = new Intent(); // SCCW
			i1.setClassName(this,getPackageName() + ".SCCWText");
			startActivity(i1);
			return true;
		case 4100:
			Intent i2 = new Intent(); // Major City FC
			i2.setClassName(this,getPackageName() + ".majorcityW");
			startActivity(i2);
			return true;
		case 4099:
			Intent i3 = new Intent(); // Warnings
			i3.setClassName(this,getPackageName() + ".WarningText");
			startActivity(i3);
			return true;
		case 4101:
			Intent i4 = new Intent(); // API Forecast
			i4.setClassName(this,getPackageName() + ".apiDialog");
			startActivity(i4);
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
		if (ambientTempSensor == null)
			unregisterReceiver(batteryReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			if (ContextCompat.checkSelfPermission(this,Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.POST_NOTIFICATIONS},0);
			}
		}
		
		// Set before the worker thread starts, so its loop condition is already true.
		resumed = true; 
		// With stored data the screen is repainted now. Without it, a worker thread asks for an
		// update and waits for it.
		if (checkUpdateDate())
			runOnUiThread(new UiRefresher());
		 else {
			new Thread(new Runnable(){
				// Obtained when the Runnable is built, so the worker thread reuses the same
				// preferences object.
				SharedPreferences settings = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
				@Override
				public void run() {
					sendBroadcast(new Intent(activity, HKWXUpdater.class).setAction("HKWX_FORCE_UPDATE"));
					// Wait for the updater to store data, then refresh the screen
					while (resumed){
						if (settings.getString("updateDate", "").length() == 0){
							try {
								Thread.sleep(500);
							} catch (Exception _ea){
							}
						} else {
							runOnUiThread(new UiRefresher());
							break;
						}
					}
				}
				}).start();
		}

		// Battery temperature is used only without an ambient temperature sensor.
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current value arrives right after
		// registration.
		if (ambientTempSensor == null)
			try {
				registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			} catch (Exception err){
			}
		// Both sensors report to onSensorChanged on this activity.
		if (ambientTempSensor != null)
			sensorManager.registerListener(this, ambientTempSensor, SensorManager.SENSOR_DELAY_NORMAL);
		if (humiditySensor != null)
			sensorManager.registerListener(this, humiditySensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	// Battery temperature is reported in tenths of a degree Celsius; without an
	// ambient temperature sensor it is shown in the first empty area row.
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String areaname;
			String areatemp;

			int tmp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
			float temp = ((float) tmp) / 10;
			// Row ids are 1-based and zero-padded to two digits: index 0 maps to areaName01 and
			// index 9 maps to areaName10.
			if (firstEmptyAreaIndex >= 0){
				if (firstEmptyAreaIndex + 1 < 10){
					areaname = "areaName0" + Integer.toString(firstEmptyAreaIndex + 1);
					areatemp = "areaTemp0" + Integer.toString(firstEmptyAreaIndex + 1);
				} else {
					areaname = "areaName" + Integer.toString(firstEmptyAreaIndex + 1);
					areatemp = "areaTemp" + Integer.toString(firstEmptyAreaIndex + 1);
				}
				TextView nameField = activity.findViewById(activity.getResources().getIdentifier(areaname,"id",getPackageName()));
				TextView tempField = activity.findViewById(activity.getResources().getIdentifier(areatemp,"id",getPackageName()));
				nameField.setText((Locale.getDefault().toString().substring(0,2).equals("zh") ? "手機溫度" : "Phone Temp."));
				try {
					// Shows one decimal place, for example 31.5, between a prefix character and a
					// degree sign (char 176).
					tempField.setText(String.format((char) 8776 + "%.1f" + (char) 176, temp));
				} catch (Exception err){
				}
			}
		}
	};

	/**
	 * Repaints every view from the stored preferences and must run on the UI thread. Any exception
	 * stops the repaint, and its text is shown in the announcement view.
	 */
	private class UiRefresher implements Runnable{

		@SuppressLint("DefaultLocale")
		@Override
		public void run() {
			try {
				SharedPreferences settings = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
				// Chinese text is used when the device locale starts with "zh" or when this
				// preference is true.
				boolean DisplayChinese = settings.getBoolean("DisplayChinese", false);
				String sTxt = settings.getString("updateDate", "");

				// Without updateDate the whole current-conditions and warnings block is skipped;
				// the titles, forecast, areas and announcement below are still drawn.
				if (sTxt.length() > 0){
					TextView T = (TextView)findViewById(AppResources.IdRes.updateLabel);
					T.setText("");

					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
					String today = sdf2.format(new Date());
					// The first eight characters of updateDate are in yyyyMMdd form. They are
					// shown as yyyy/MM/dd only when they differ from today's date, so today's
					// update shows the time alone.
					if (!sTxt.substring(0, 8).equals(today)) {
						sTxt = sTxt.substring(0, 4) + "/" + sTxt.substring(4, 6) + "/" + sTxt.substring(6, 8) + " ";
					} else {
						sTxt = "";
					}

					// Converts a 0 to 23 hour into 12-hour text: 0 gives 12:00a, 9 gives 9:00a, 12
					// gives 12:00p and 15 gives 3:00p.
					int curHour = settings.getInt("currTime", 0);
					if (curHour == 0) {
						sTxt += "12:00a";
					} else if (curHour != 12) {
						sTxt += ((curHour > 12) ? Integer.toString(curHour - 12) + ":00p"
								: Integer.toString(curHour) + ":00a");
					} else {
						sTxt += "12:00p";
					}

					T = (TextView)findViewById(AppResources.IdRes.updateTime);
					T.setText(sTxt);
					
					if (Locale.getDefault().toString().substring(0, 2).equals("zh") || (settings.getBoolean("DisplayChinese",false))) {
						T = (TextView)findViewById(AppResources.IdRes.humidityLabel);
						T.setText("濕度:");				
						T = (TextView)findViewById(AppResources.IdRes.uvLabel);
						T.setText("紫外線:");
					} 
					else {
						T = (TextView)findViewById(AppResources.IdRes.uvLabel);
						T.setText("UV:");
						T = (TextView)findViewById(AppResources.IdRes.humidityLabel);
						T.setText("Hum:");				
					}
					
					int t0 = settings.getInt("currTempature",0);
					// A stored temperature of 0 counts as no reading and blanks the field;
					// otherwise, for example, 28 shows as 28 followed by the degree sign.
					if (t0 == 0) {
						T = (TextView)findViewById(AppResources.IdRes.currentTemp);
						T.setText("");
					} else{
						sTxt = Integer.toString(t0) + String.format("%c", (char)(176));
						T = (TextView)findViewById(AppResources.IdRes.currentTemp);
						T.setText(sTxt);
					}
					
					T = (TextView)findViewById(AppResources.IdRes.humidityValue);
					// A humidity of 0 or less blanks both the value and its label.
					if (settings.getInt("currHum", 0) > 0){
						sTxt = Integer.toString(settings.getInt("currHum",0)) + "%";
						T.setText(sTxt);
					} else {
						T.setText("");
						T = (TextView)findViewById(AppResources.IdRes.humidityLabel); 
						T.setText("");
					}
									
					float uv = settings.getFloat("currUV", 0);
					// UV is shown only when both the value and the type are nonzero. %5.1f pads to
					// width 5 and trim removes the padding, so 7.0 gives "7.0". Types 1 to 4 add a
					// level word; any other type leaves the number with a trailing space.
					if (uv != 0 && settings.getInt("currUVType", 0) != 0) {
						sTxt = String.format("%5.1f", settings.getFloat("currUV", 0)).trim();
						sTxt += " ";
						switch (settings.getInt("currUVType", 0)) {
						case 1:
							// 低
							if (Locale.getDefault().toString().substring(0, 2).equals("zh") || (settings.getBoolean("DisplayChinese",false)))
								sTxt += "\u4f4e";
							else
								sTxt += "Low";
							break;
						case 2:
							// 中
							if (Locale.getDefault().toString().substring(0, 2).equals("zh") || (settings.getBoolean("DisplayChinese",false)))
								sTxt += "\u4e2d";
							else
								sTxt += "Mid";
							break;
						case 3:
							// 高
							if (Locale.getDefault().toString().substring(0, 2).equals("zh") || (settings.getBoolean("DisplayChinese",false)))
								sTxt += "\u9ad8";
							else
								sTxt += "High";
							break;
						case 4:
							// 甚高
							if (Locale.getDefault().toString().substring(0, 2).equals("zh") || (settings.getBoolean("DisplayChinese",false)))
								sTxt += "\u6975\u9ad8";
							else
								sTxt += "V.High";
							break;
						}

						T = (TextView)findViewById(AppResources.IdRes.uvValue); 
						T.setText(sTxt);
					} else {
						T = (TextView)findViewById(AppResources.IdRes.uvValue); 
						T.setText("");
						T = (TextView)findViewById(AppResources.IdRes.uvLabel); 
						T.setText("");
					}
					
					T = (TextView)findViewById(AppResources.IdRes.weatherText); 
					T.setText("");
					// Weather code 0 shows the weatherNone icon. Any other code looks up the
					// drawable main<code> and the string w<code>text_c or w<code>text_e by name,
					// and getIdentifier returns 0 when no resource has that name.
					if (settings.getInt("currWeather", 0) == 0) {
						ImageView tw = (ImageView)findViewById(AppResources.IdRes.weatherIcon);
						tw.setImageResource(AppResources.DrawableRes.weatherNone);
					} else {
						String ws;
						int im, txi;
						im = settings.getInt("currWeather", 0);

						ws = "main" + Integer.toString(im);
						im = getResources().getIdentifier(ws, "drawable",getPackageName());

						if (Locale.getDefault().toString().substring(0, 2).equals("zh") || (settings.getBoolean("DisplayChinese",false)))
							ws = "w"
									+ Integer.toString(settings.getInt("currWeather", 0))
									+ "text_c";
						else
							ws = "w"
									+ Integer.toString(settings.getInt("currWeather", 0))
									+ "text_e";
						txi = getResources().getIdentifier(ws, "string",getPackageName());

						if (im != 0) {
							ImageView tw = (ImageView)findViewById(AppResources.IdRes.weatherIcon);
							tw.setImageResource(im);
						} else 
							{
							ImageView tw = (ImageView)findViewById(AppResources.IdRes.weatherIcon);
							tw.setImageResource(AppResources.DrawableRes.weatherNone);
							}
						if (txi != 0) {
							T = (TextView)findViewById(AppResources.IdRes.weatherText);
							T.setText(getString(txi));
						} else
							{
							T = (TextView)findViewById(AppResources.IdRes.weatherText); 
							T.setText("");
							}						
					}

					int mwarn;
					int wrnid;
					// MaxWarn is the number of active warnings, and the stored warning codes are
					// Warn0 onward. Only ten slots exist, so any count above 10 still shows ten
					// icons, and slots at or beyond MaxWarn are blanked.
					mwarn = settings.getInt("MaxWarn", 0);

					int warnarr[];
					warnarr = new int[]{AppResources.IdRes.warning0, AppResources.IdRes.warning1, AppResources.IdRes.warning2, AppResources.IdRes.warning3, AppResources.IdRes.warning4, AppResources.IdRes.warning5, AppResources.IdRes.warning6, AppResources.IdRes.warning7, AppResources.IdRes.warning8, AppResources.IdRes.warning9};
					for (int cnt = 0; cnt < 10; cnt++) {							
						if (cnt < mwarn) {
							// Warning icons are consecutive drawables, numbered from 1
							wrnid = AppResources.DrawableRes.warningBase + (settings.getInt("Warn" + cnt, 1) - 1);

							ImageView iv = (ImageView)findViewById(warnarr[cnt]);
							iv.setImageResource(wrnid);
						} else
							((ImageView)findViewById(warnarr[cnt])).setImageResource(AppResources.DrawableRes.blank);
					}
				}

				((TextView)findViewById(AppResources.IdRes.forecastTitle)).setText((Locale.getDefault().toString().substring(0, 2).equals("zh") || DisplayChinese) ? activity.getString(AppResources.StringRes.forecastTitleZh)  :  activity.getString(AppResources.StringRes.forecastTitleEn));  
				((TextView)findViewById(AppResources.IdRes.areaTitle)).setText((Locale.getDefault().toString().substring(0, 2).equals("zh") || DisplayChinese) ? activity.getString(AppResources.StringRes.areaTitleZh)  :  activity.getString(AppResources.StringRes.areaTitleEn));  
				((TextView)findViewById(AppResources.IdRes.announceTitle)).setText((Locale.getDefault().toString().substring(0, 2).equals("zh") || DisplayChinese) ? activity.getString(AppResources.StringRes.announceTitleZh)  :  activity.getString(AppResources.StringRes.announceTitleEn));  
				
				int dtl[];
				int icl[];
				int dd[];

		    	dtl = new int[]{AppResources.IdRes.dayDetail0, AppResources.IdRes.dayDetail1, AppResources.IdRes.dayDetail2, AppResources.IdRes.dayDetail3, AppResources.IdRes.dayDetail4, AppResources.IdRes.dayDetail5, AppResources.IdRes.dayDetail6, AppResources.IdRes.dayDetail7, AppResources.IdRes.dayDetail8};
		    	icl = new int[]{AppResources.IdRes.dayIcon0, AppResources.IdRes.dayIcon1, AppResources.IdRes.dayIcon2, AppResources.IdRes.dayIcon3, AppResources.IdRes.dayIcon4, AppResources.IdRes.dayIcon5, AppResources.IdRes.dayIcon6, AppResources.IdRes.dayIcon7, AppResources.IdRes.dayIcon8};
		    	dd = new int[]{AppResources.IdRes.dayDate0, AppResources.IdRes.dayDate1, AppResources.IdRes.dayDate2, AppResources.IdRes.dayDate3, AppResources.IdRes.dayDate4, AppResources.IdRes.dayDate5, AppResources.IdRes.dayDate6, AppResources.IdRes.dayDate7, AppResources.IdRes.dayDate8};
		    	
				// Nine forecast days use keys with suffixes 0 to 8. The detail text is the
				// temperature, the humidity and a blank line, followed by the weather description
				// for mdIcon.
				for (int cnt = 0; cnt < 9; cnt++) {
					TextView dateView;
					TextView detail;
					ImageView iconView;
					dateView = (TextView)findViewById(dd[cnt]);
					detail = (TextView)findViewById(dtl[cnt]);
					
					int icon  = settings.getInt("mdIcon" + cnt,0);
					dateView.setText(settings.getString("mddate" + cnt, ""));

					String forecastText = settings.getString("mdTemp" + cnt,"") + String.format("%c", (char)(176)) + "\n" 
							+ settings.getString("mdhum" + cnt, "") + "%\n\n";

					int txi = (Locale.getDefault().toString().substring(0, 2).equals("zh") || (settings.getBoolean("DisplayChinese",false))) ? getResources().getIdentifier("w" + icon + "text_c","string",getPackageName()) 
							: getResources().getIdentifier("w" + icon + "text_e","string",getPackageName());					
					detail.setText(forecastText + getString(txi));
					
					iconView = (ImageView)findViewById(icl[cnt]);
		    	    // Reuses icon for the drawable id; 0 means no main<code> drawable exists, and
		    	    // the blank image is shown instead.
		    	    icon = getResources().getIdentifier("main" + icon, "drawable",getPackageName());
		    	    if (icon == 0) {
		    	    	iconView.setImageResource(AppResources.DrawableRes.blank);
		    	    } else {
		    	    	iconView.setImageResource(icon);
		    	    }
		    	}
				
				String areaname;
				String areatemp;

				int cnt, area, temperature;
				String text;
		    	
				// Reset first, so a row index from an earlier refresh cannot survive when every
				// row is now filled.
				firstEmptyAreaIndex = -1;
				// There are 28 display rows (cnt) fed from 26 stored areas (area, keys
				// areatemp0..25). Areas whose stored temperature is 0 are skipped, so if areatemp2
				// is 0, the third row shows area4. Rows left over after the last reading are
				// blanked, and the first of them becomes firstEmptyAreaIndex.
				for(cnt=0,area=0;cnt<28;cnt++){
					// Display ids are 1-based and two-digit: row 0 maps to areaName01 and row 27
					// maps to areaName28.
					if (cnt + 1 < 10){
						areaname = "areaName0" + Integer.toString(cnt+1);
						areatemp = "areaTemp0" + Integer.toString(cnt+1);
					} else {
						areaname = "areaName" + Integer.toString(cnt+1);
						areatemp = "areaTemp" + Integer.toString(cnt+1);
					}

					TextView nameField = activity.findViewById(activity.getResources().getIdentifier(areaname,"id",getPackageName()));
					TextView tempField = activity.findViewById(activity.getResources().getIdentifier(areatemp,"id",getPackageName()));

					// Skip areas without a reading
					for (temperature = settings.getInt("areatemp" + Integer.toString(area),0);temperature==0 && area<26;area++,temperature = settings.getInt("areatemp" + Integer.toString(area),0));
					if (temperature != 0 && area < 26){
						// Area name strings are 1-based: source index area uses area<area+1>_c
						// or area<area+1>_e.
						int res = (Locale.getDefault().toString().substring(0,2).equals("zh") || DisplayChinese ? getResources().getIdentifier("area" + Integer.toString(area + 1) + "_c","string",getPackageName()) 
									: getResources().getIdentifier("area" + Integer.toString(area + 1) + "_e","string",getPackageName()));
						text = getString(res);
						nameField.setText(text);					
						text = Integer.toString(temperature) + String.format("%c", (char)(176));
						tempField.setText(text);
						// Moves past the area just shown, so the next row starts its search from
						// the following area.
						area++;
					}
					else{
						// Only the first blank row is kept; the battery receiver and sensor
						// callback write into it.
						if (firstEmptyAreaIndex == -1)
							firstEmptyAreaIndex = cnt;
						nameField.setText("");
						tempField.setText("");
					}		    	    
				}
								
				TextView T = (TextView)findViewById(AppResources.IdRes.announcement); 
				// English announcement only when neither the locale nor DisplayChinese selects
				// Chinese; otherwise CAnnounce.
				T.setText(!Locale.getDefault().toString().substring(0, 2).equals("zh") && !DisplayChinese ? settings.getString("EAnnounce", "") : settings.getString("CAnnounce", ""));
								
				// Updated last; the options menu is rebuilt so that it includes or drops the
				// Warnings entry.
				warningsActive = settings.getInt("MaxWarn",0) > 0;
				// Asks the system to rebuild the options menu, which calls onCreateOptionsMenu
				// with the new warningsActive.
				invalidateOptionsMenu();
			} catch (Exception _exp){
				((TextView)findViewById(AppResources.IdRes.announcement)).setText(_exp.toString());
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (sensorEvent.sensor.getType() == Sensor.TYPE_AMBIENT_TEMPERATURE)
			ambientTemp = sensorEvent.values[0];
		else if (sensorEvent.sensor.getType() == Sensor.TYPE_RELATIVE_HUMIDITY)
			ambientHumidity = sensorEvent.values[0];

		if (ambientTemp != -99 && ambientHumidity != -99)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Before UiRefresher has found a blank row there is nowhere to write, and the
					// reading is not shown.
					if (firstEmptyAreaIndex < 0)
						return;
					String areaname, areatemp;
					if (firstEmptyAreaIndex + 1 < 10) {
						areaname = "areaName0" + Integer.toString(firstEmptyAreaIndex + 1);
						areatemp = "areaTemp0" + Integer.toString(firstEmptyAreaIndex + 1);
					} else {
						areaname = "areaName" + Integer.toString(firstEmptyAreaIndex + 1);
						areatemp = "areaTemp" + Integer.toString(firstEmptyAreaIndex + 1);
					}
					TextView nameField = (TextView) findViewById(getResources().getIdentifier(areaname, "id", getPackageName()));
					TextView tempField = (TextView) findViewById(getResources().getIdentifier(areatemp, "id", getPackageName()));

					// Uses the same row as batteryReceiver; the two never both write, since the
					// receiver is only registered when no ambient temperature sensor exists.
					nameField.setText((Locale.getDefault().toString().substring(0, 2).equals("zh") ? "你的環境" : "Your Env."));
					try {
						// Humidity is rounded to the nearest whole number, so 45.0 and 45.2 show 45
						// and 45.5 shows 46.
						tempField.setText(String.format("%.1f%c %d%%", ambientTemp, (char) 176, Math.round(ambientHumidity)));
					} catch (Exception err) {
					}
				}
			});
	}
}
