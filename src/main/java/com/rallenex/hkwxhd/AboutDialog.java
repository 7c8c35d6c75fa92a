/*
 * Shows the about screen: it builds the window title from a Chinese or English prefix plus the
 * installed version name, and also puts that version name into the version text view.
 */
package com.rallenex.hkwxhd;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import weather.widget.IdRes;
import weather.widget.LayoutRes;
import weather.widget.StringRes;

public class AboutDialog extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.about_dialog);
		 SharedPreferences preferences=this.getSharedPreferences (this.getPackageName(),MODE_PRIVATE);
		 boolean chinese= preferences.getBoolean("DisplayChinese", false);
         // Chinese is chosen when the default locale string starts with "zh" or the stored
         // DisplayChinese flag is true; the trailing space separates the prefix from the version.
         String dialogText=this.getString((Locale.getDefault().toString().startsWith("zh")||chinese)?StringRes.about_title_zh:StringRes.about_title_en)+" ";

         String unknown=this.getString(StringRes.unknown_version);
		    // If the package lookup throws, the title ends with the unknown-version text and the
		    // version view is not changed.
		    try{ PackageInfo info=getPackageManager().getPackageInfo(getPackageName(), 0);
		    	  dialogText+=info.versionName;
		    	  ((TextView)this.findViewById(IdRes.version_text)).setText(info.versionName);
		    } catch(Exception ee){dialogText+=unknown;}
		setTitle(dialogText);                 
	}
}
