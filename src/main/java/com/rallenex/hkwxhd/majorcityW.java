/*
 * Lists city forecasts read from shared preferences and lets the user assign a tapped city to one
 * of two notification slots. onCreate attaches a CityAdapter over an empty list, starts a
 * background thread that runs loadCities, and shows a progress dialog. loadCities builds a new
 * list of CityWeather items from index-numbered preference keys and posts updateTask to the UI
 * thread. updateTask adds those items to the adapter and dismisses the dialog.
 */
package com.rallenex.hkwxhd;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Locale;

import weather.widget.CityAdapter;
import weather.widget.CityWeather;
import weather.widget.IdRes;
import weather.widget.LayoutRes;
import weather.widget.StringRes;

public class majorcityW extends AppCompatActivity {
	private ListView listView;
	private CityAdapter adapter;
	/**
	 * Reassigned by loadCities to a fresh list, which updateTask then copies into the adapter item
	 * by item.
	 */
	private ArrayList cities=null;
	/**
	 * Assigned after the loader thread starts. updateTask only runs on the UI thread after
	 * onCreate returns, so it is set by then.
	 */
	private ProgressDialog progressDialog=null;
	private SharedPreferences preferences;
	private AppCompatActivity activity;
	/**
	 * Row index of the last tapped city, read later by the popup menu listener. It is -1 until a
	 * row is tapped.
	 */
	private int selectedPosition=-1;
	private Runnable loadTask;

	/**
	 * Runs on the UI thread. It dismisses the dialog even when no cities were loaded.
	 */
	private Runnable updateTask=new Runnable(){
		@Override
		public void run() {
			
			if (cities!=null&& cities.size()>0) {
				adapter.notifyDataSetChanged();
				for (int i=0; i<cities.size(); i++){
					adapter.add((CityWeather)cities.get(i));
				}
			}
			progressDialog.dismiss();
			adapter.notifyDataSetChanged();
		}   	
	};

	private void loadCities(){
		try{
		cities=new ArrayList();
		// MaxCity is the count of cities stored under keys with suffixes 0 to MaxCity-1. When it
		// is 0, the list stays empty.
		int maxCity=preferences.getInt("MaxCity", 0);
		for (int i=0; i<maxCity; i++){
			String temp="";
			// -1024 marks a missing temperature
			int f=preferences.getInt("cityTempFr"+Integer.toString(i), -1024);
			int t=preferences.getInt("cityTempTo"+Integer.toString(i), -1024);
			// Example: f=18 and t=25 give "18°-25°", since char 176 is the degree sign. When f or
			// t is missing, the temperature text stays empty.
			if ((f>-1024)&&(t>-1024)) 
			temp=Integer.toString(f)+String.format("%c",176)+"-"+Integer.toString(t)+String.format("%c",176);
			// The weather code defaults to 0. The name comes from cityNameC or cityNameE depending
			// on the locale or DisplayChinese flag.
			CityWeather c=new CityWeather(
					preferences.getInt("cityWeather"+Integer.toString(i),0),
					(Locale.getDefault().toString().substring(0, 2).equals("zh")||preferences.getBoolean("DisplayChinese", false))?
							preferences.getString("cityNameC"+Integer.toString(i), ""):
							preferences.getString("cityNameE"+Integer.toString(i), ""),
					temp);
			cities.add(c);
		}
		} catch(Exception e) {}
		// This runs even after an exception stops the loop, so any cities built so far are shown
		// and the dialog is closed.
		runOnUiThread(updateTask);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.major_city);
		activity=this;
		preferences=this.getSharedPreferences (this.getPackageName(),MODE_PRIVATE);
		
		setTitle((Locale.getDefault().toString().substring(0, 2).equals("zh")||preferences.getBoolean("DisplayChinese", false))?"世界各大城市天氣預測":"Major cities weather forecast");
		
		listView = (ListView) this .findViewById(IdRes.city_list);
		cities = new ArrayList();
		adapter = new CityAdapter(majorcityW.this, LayoutRes.city_item, cities);
	    listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			@Override
			public  void  onItemClick(AdapterView parent, View v, int position, long id) {
				
				// Rows are added in key order, so the position equals the index used in the city
				// preference keys.
				selectedPosition=position; 
				
			    PopupMenu popup = new PopupMenu(activity, v);
			    Menu menu = popup.getMenu();
			    // Menu item ids 1 and 2 select the notification slot that the listener below
			    // writes.
			    menu.add(1,1,2, (Locale.getDefault().toString().substring(0, 2).equals("zh")||preferences.getBoolean("DisplayChinese", false))?getString(StringRes.notify1_zh):getString(StringRes.notify1_en));
			    menu.add(1,2,3, (Locale.getDefault().toString().substring(0, 2).equals("zh")||preferences.getBoolean("DisplayChinese", false))?getString(StringRes.notify2_zh):getString(StringRes.notify2_en)); 
			    
			    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			        public boolean onMenuItemClick(MenuItem menuItem) {
			            
			        	// The chosen city index goes to WWInNotify1 or WWInNotify2 together with
			        	// needUpdate=true, committed synchronously. Any other item id writes
			        	// nothing.
			        	SharedPreferences.Editor editor=getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
			        	if (menuItem.getItemId()==1){
			        		editor.putInt("WWInNotify1", selectedPosition);
			        	editor.putBoolean("needUpdate", true);
			        	editor.commit();
			        	}
			        	else if (menuItem.getItemId()==2){
			        		editor.putInt("WWInNotify2", selectedPosition);
			        		editor.putBoolean("needUpdate", true);
				        	editor.commit();
			        	}
			        	
			        	return false;
			        }
			    });
			    
			    popup.show();
			}
		});
	
		  loadTask= new Runnable() {
		        public void run() {
		        	loadCities();
		        }
		    };
		    
			// Preferences are read off the UI thread. Results reach the views only through
			// runOnUiThread in loadCities.
			Thread thread =  new Thread(null, loadTask, "hkwxBackground");
			thread.start();
		    progressDialog = ProgressDialog.show(this, (Locale.getDefault().toString().substring(0, 2).equals("zh")||preferences.getBoolean("DisplayChinese", false))?
		    		this.getString(StringRes.loading_title_zh):this.getString(StringRes.loading_title_en)
		    		,(Locale.getDefault().toString().substring(0, 2).equals("zh")||preferences.getBoolean("DisplayChinese", false))?
		    				this.getString(StringRes.loading_message_zh):this.getString(StringRes.loading_message_en)
		    		, true);
	}
	
	
    
}
