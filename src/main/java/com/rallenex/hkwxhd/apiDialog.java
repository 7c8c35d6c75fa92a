/*
 * Shows the stored apiTime text and four stored integer readings (gapiLow, gapiHigh, rapiLow,
 * rapiHigh). Each reading gets its own box with the number, a level label and a background colour.
 * levelLabel and levelColor use the same bands: up to 3, 4 to 6, exactly 7, 8 to 10, and above 10.
 * Labels and static texts switch between Chinese and English by locale or the DisplayChinese flag.
 */
package com.rallenex.hkwxhd;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import weather.widget.IdRes;
import weather.widget.LayoutRes;
import weather.widget.StringRes;

public class apiDialog extends AppCompatActivity {
	/**
	 * Maps a reading to its band label in the current language. Negative values fall in the lowest
	 * band. Example: 7 gives "High" or "高", 9 gives "Very High", 12 gives "Severe".
	 */
	private String levelLabel(int level){
		SharedPreferences preferences;
		preferences=this.getSharedPreferences (this.getPackageName(),MODE_PRIVATE);
		if (level<=3)
			return (Locale.getDefault().toString().startsWith("zh")|| preferences.getBoolean("DisplayChinese", false))?"低":"Low";
		if (level<=6)
			return (Locale.getDefault().toString().startsWith("zh")|| preferences.getBoolean("DisplayChinese", false))?"中等":"Medium";
		if (level==7)
			return (Locale.getDefault().toString().startsWith("zh")|| preferences.getBoolean("DisplayChinese", false))?"高":"High";
		if (level<=10)
			return (Locale.getDefault().toString().startsWith("zh")|| preferences.getBoolean("DisplayChinese", false))?"偏高":"Very High";
		return (Locale.getDefault().toString().startsWith("zh")|| preferences.getBoolean("DisplayChinese", false))?"嚴重":"Severe";

	}

	/**
	 * Returns an opaque ARGB background for the band of a reading, using the same thresholds as
	 * levelLabel. Example: 5 gives 0xFF336666 and 11 gives 0xFF111111.
	 */
	private int levelColor(int level){
		if (level<=3) return 0xFF336633;
		if (level<=6) return 0xFF336666;
		if (level==7) return 0xFF666633;
		if (level<=10) return 0xFF663333;
		return 0xFF111111;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     setContentView(LayoutRes.api_dialog);
	     
	     SharedPreferences preferences;
		 preferences=this.getSharedPreferences (this.getPackageName(),MODE_PRIVATE);
	     TextView textTitle=(TextView) this.findViewById(IdRes.api_time);
	     String text=preferences.getString("apiTime", "");
	     textTitle.setText(text);
	     
	     // The condition is negated, so the English texts come first and the Chinese ones are in
	     // the else branch.
	     if (!(Locale.getDefault().toString().startsWith("zh") || preferences.getBoolean("DisplayChinese", false))){
	    	 this.setTitle (StringRes.api_title_en);
	    	 ((TextView) this.findViewById(IdRes.gapi_to)).setText("To");
	    	 ((TextView) this.findViewById(IdRes.rapi_to)).setText("To");
	    	 ((TextView) this.findViewById(IdRes.gapi_label)).setText(this.getString(StringRes.gapi_label_en));
	    	 ((TextView) this.findViewById(IdRes.rapi_label)).setText(this.getString(StringRes.rapi_label_en));
			 ((TextView) this.findViewById(IdRes.api_note)).setText(" ");
	    	 ((TextView) this.findViewById(IdRes.api_info)).setText(this.getString(StringRes.api_info_en));
	 	 }else{
	 		 this.setTitle (StringRes.api_title_zh);
	    	 ((TextView) this.findViewById(IdRes.gapi_to)).setText("至");
	    	 ((TextView) this.findViewById(IdRes.rapi_to)).setText("至");
	    	 ((TextView) this.findViewById(IdRes.gapi_label)).setText(this.getString(StringRes.gapi_label_zh));
	    	 ((TextView) this.findViewById(IdRes.rapi_label)).setText(this.getString(StringRes.rapi_label_zh));
			 ((TextView) this.findViewById(IdRes.api_note)).setText(" ");
	    	 ((TextView) this.findViewById(IdRes.api_info)).setText(this.getString(StringRes.api_info_zh));
	 	 }

		// Missing readings default to 0, which shows as "0" with the lowest band's label and
		// colour. Values above 10 show as "10+" instead of the number.
		int g1 = preferences.getInt("gapiLow", 0);
		int g2 = preferences.getInt("gapiHigh", 0);

		((TextView) this.findViewById(IdRes.gapi_low)).setBackgroundColor(this.levelColor(g1));
		((TextView) this.findViewById(IdRes.gapi_low)).setText(((g1>10)?"10+\n":(""+g1+"\n"))+this.levelLabel(g1));

		((TextView) this.findViewById(IdRes.gapi_high)).setBackgroundColor(this.levelColor(g2));
		((TextView) this.findViewById(IdRes.gapi_high)).setText(((g2>10)?"10+\n":(""+g2+"\n"))+this.levelLabel(g2));

		// The second pair of readings uses the same formatting as the first.
		int ra1=preferences.getInt("rapiLow", 0);
		int ra2=preferences.getInt("rapiHigh", 0);

		((TextView) this.findViewById(IdRes.rapi_low)).setBackgroundColor(this.levelColor(ra1));
		((TextView) this.findViewById(IdRes.rapi_low)).setText(((ra1>10)?"10+\n":(""+ra1+"\n"))+this.levelLabel(ra1));

		((TextView) this.findViewById(IdRes.rapi_high)).setBackgroundColor(this.levelColor(ra2));
		((TextView) this.findViewById(IdRes.rapi_high)).setText(((ra2>10)?"10+\n":(""+ra2+"\n"))+this.levelLabel(ra2));
		
	}
}
