/*
 * Shows the stored warning details. It picks key detailwarn_c or detailwarn, the matching title
 * and label by the locale or the DisplayChinese flag, and puts the stored text into the content
 * view.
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

public class WarningText extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     setContentView(LayoutRes.text_page);

	     String key;
	     
	     SharedPreferences preferences;
		 preferences=this.getSharedPreferences (this.getPackageName(),MODE_PRIVATE);
		 TextView textTitle=(TextView) this.findViewById(IdRes.text_title);
		 TextView textUpdate=(TextView) this.findViewById(IdRes.text_update);
	     // The Chinese branch is taken for a locale string starting with "zh" or when
	     // DisplayChinese is true.
	     if (Locale.getDefault().toString().startsWith("zh")|| preferences.getBoolean("DisplayChinese", false)){
	    		key="detailwarn_c";
				 textUpdate.setText(StringRes.text_label_zh);
	    	     this.setTitle ("生效警告");
	     } else{
	    		key="detailwarn";
	    		 textUpdate.setText(StringRes.text_label_en);
	    	     this.setTitle ("Warnings");
	     }
	     // An absent key yields "", so the content view is blank rather than showing a
	     // placeholder.
	     String text=preferences.getString(key, "");
	     
	     ((TextView) this.findViewById(IdRes.text_content)).setText(text);
	}
}
