/*
 * Sends an HKWX_FORCE_UPDATE broadcast to HKWXUpdater, then finishes at once without setting any
 * layout.
 */
package com.rallenex.hkwxhd;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ShortcutCalling extends AppCompatActivity {
	@Override
	public void onCreate(Bundle b){
		 super.onCreate(b);

		 Intent i=new Intent (this, HKWXUpdater.class).setAction("HKWX_FORCE_UPDATE");
		 this.sendBroadcast(i);
		 
		 this.finish();
	}
}
