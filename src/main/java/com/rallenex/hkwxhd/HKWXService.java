/*
 * A started-only service (onBind returns null) that runs the minute updater alarm. Each start
 * writes forceReload=true to the app's shared preferences and then schedules the repeating
 * HKWXUpdater broadcast. Destroying the service cancels that same alarm.
 */
package com.rallenex.hkwxhd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class HKWXService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
  
  @Override
  public void onDestroy() {
	  	// The intent must match the one in onStart (same class, no action, request code 0) for
	  	// cancel to find and remove the alarm.
	  	Intent intent=new Intent(this, HKWXUpdater.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			AlarmManager mgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
			mgr.cancel(pendingIntent);
		} catch (Exception e) {
			
		}   
  }
  
  
  @Override
  public void onStart(Intent intent, int startid) {
	
		// commit writes synchronously, so the flag is stored before the alarm is scheduled.
		SharedPreferences.Editor editor=this.getApplicationContext().getSharedPreferences(this.getPackageName(), MODE_PRIVATE).edit();
		editor.putBoolean("forceReload", true);
		editor.commit();

	   	Intent intent0;
	  	intent0 = new Intent(this, HKWXUpdater.class);
	    intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    try{
		    	  // Same PendingIntent as in HKWXAutoStart, so a restart replaces the alarm rather
		    	  // than adding a second one.
		    	  PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent0, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
		   		  AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		   		 // schedule the updater every minute
		   		 am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),60000,pendingIntent);

		   	  } catch(Exception e){}

  }
}
