/*
 * On any broadcast it receives, it registers an inexact repeating RTC alarm that broadcasts to
 * HKWXUpdater about every 60000 ms, starting now.
 */
package com.rallenex.hkwxhd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HKWXAutoStart extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
	  Intent intent0;
	  intent0 = new Intent(context.getApplicationContext(), HKWXUpdater.class);
	  intent0.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // Failures while building the PendingIntent or scheduling the alarm are swallowed.
	    try{
		    	  // Request code 0 with no action gives the same PendingIntent that HKWXService
		    	  // builds, so a new registration replaces the existing alarm and
		    	  // HKWXService.onDestroy can cancel it.
		    	  PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent0, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
		   		  AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		   		 // schedule the updater every minute
		   		 am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),60000,pendingIntent);

		   	  } catch(Exception e){}
  }
}
