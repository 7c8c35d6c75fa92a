/*
 * App widget provider. Every broadcast it receives first re-registers a minute HKWX_TIMER alarm to
 * HKWXUpdater, then goes through normal provider dispatch. onUpdate builds RemoteViews for each
 * widget id, using a compact layout for lock-screen hosts, and makes a tap open mainActivity.
 * onDeleted cancels a separate hkwx_heartbeat alarm. buildViews is public and static: it picks the
 * layout, fills the date and alarm fields for the compact case, and hands the rest of the content
 * to WidgetUpdater.updateWidget.
 */
package com.rallenex.hkwxhd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import weather.widget.IdRes;
import weather.widget.LayoutRes;
import weather.widget.WidgetUpdater;

public class hkwxWidget extends AppWidgetProvider {
	SharedPreferences preferences=null;
	private InputStream inputStream=null;
	

	public static RemoteViews buildViews(Context cxt, boolean smallWidget) {
		RemoteViews v;

	     // Lock-screen hosts get widget_keyguard. Otherwise SDK_INT above O (API 27 and up) gets
	     // widget_v27, and older systems get widget.
	     if (smallWidget) v=new RemoteViews(cxt.getPackageName(), LayoutRes.widget_keyguard);
		 else if (Build.VERSION.SDK_INT>Build.VERSION_CODES.O) v=new RemoteViews(cxt.getPackageName(), LayoutRes.widget_v27);
		 else v=new RemoteViews(cxt.getPackageName(), LayoutRes.widget); 
		 
		if (smallWidget){
			// lock screen widget shows the date and the next alarm
			SimpleDateFormat dFormat=new SimpleDateFormat("MMM d E");
			Date date=new Date();
			v.setTextViewText(IdRes.widget_date, dFormat.format(date));

			// The formatted next alarm may be null or empty; then the whole alarm row is hidden,
			// not just left blank.
			String nextAlert = Settings.System.getString(cxt.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
			v.setTextViewText(IdRes.next_alarm, nextAlert);
			v.setViewVisibility(IdRes.next_alarm_row, (nextAlert!=null&&nextAlert.length()>0)?View.VISIBLE:View.GONE);
		}
		// WidgetUpdater fills in the remaining content before the views are returned.
		WidgetUpdater.updateWidget(cxt, v);

		return v;
	}
	@Override
	public void onDeleted(Context cxt, int[] appWidgetIds) {
	      // A PendingIntent matches on action, data, class and request code, not extras. So cancel
	      // removes only an alarm registered with this same action, this URI and request code 0.
	      Intent i = new Intent();
	      i.setAction("hkwx_heartbeat");
	      i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
	      i.setData(Uri.withAppendedPath(Uri.parse("hkwx_widget" + "://widget/id/"), String.valueOf(0)));
	      PendingIntent broadcast = PendingIntent.getBroadcast(cxt, 0, i, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
	      AlarmManager alarmManager = (AlarmManager)cxt.getSystemService(Context.ALARM_SERVICE);
	      alarmManager.cancel(broadcast);

		super.onDeleted(cxt, appWidgetIds);
	}

	@Override
	public void onEnabled(Context cxt) {
		super.onEnabled(cxt);
	}

	@Override
	public void onReceive(Context cxt, Intent intent) {
		String action = intent.getAction();

	    Intent intent1; 	
	  	// The HKWX_TIMER action makes this PendingIntent differ from the action-less one used by
	  	// HKWXAutoStart and HKWXService, so both alarms can be registered at the same time.
	  	intent1 =  new Intent(cxt.getApplicationContext(), HKWXUpdater.class);
	  	intent1.setAction("HKWX_TIMER");
	    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    try{
		    	  PendingIntent pendingIntent = PendingIntent.getBroadcast(cxt.getApplicationContext(), 0, intent1, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
		   		  AlarmManager am = (AlarmManager) cxt.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			  
		   		  // keep the minute timer of the updater running
		   		  am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),60000,pendingIntent);
		   		 
		   	  } catch(Exception e){}

	    // The superclass dispatches standard widget actions to onUpdate, onDeleted and onEnabled,
	    // so the alarm is renewed before any of those run.
	    super.onReceive(cxt, intent);
	    

	}

	@Override
	public void onUpdate(Context cxt, AppWidgetManager mgr, int[] appWidgetIds) {
		SharedPreferences preferences=cxt.getSharedPreferences (cxt.getPackageName(),Context.MODE_PRIVATE);	
		
		for(int appWidgetId : appWidgetIds) {
		 boolean smallWidget = false;
	     Bundle options = mgr.getAppWidgetOptions(appWidgetId);
	       // Hosts that report no category give -1 and use the full-size layout.
	       int category = options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
	       if (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD) {
	          smallWidget = true;
	       }
	     RemoteViews v =buildViews(cxt, smallWidget);

	     Intent intent=new Intent(); 
	     intent.setClassName(cxt, "com.rallenex.hkwxhd.mainActivity");
	     // Using appWidgetId as the request code gives each widget its own PendingIntent.
	     PendingIntent pendingIntent = PendingIntent.getActivity(cxt, appWidgetId,intent,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
	     v.setOnClickPendingIntent(IdRes.widget_layout, pendingIntent);
	     mgr.updateAppWidget(appWidgetId, v);
	     
	    }

		super.onUpdate(cxt, mgr, appWidgetIds);
		
	}
}
