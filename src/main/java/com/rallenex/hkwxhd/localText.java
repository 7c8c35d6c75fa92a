/*
 * Shows the stored local forecast text. It picks key localfc_c or localfc, the matching title and
 * label by the locale or the DisplayChinese flag, and puts the stored text into the content view.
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

public class localText extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     setContentView(LayoutRes.text_page);
	     	     
	     SharedPreferences preferences;
			preferences=this.getSharedPreferences (this.getPackageName(),MODE_PRIVATE);
	        TextView textTitle=(TextView) this.findViewById(IdRes.text_title);
			TextView textUpdate=(TextView) this.findViewById(IdRes.text_update);
			String key;

			// Chinese applies when the locale string begins with "zh" or DisplayChinese is true.
			if (Locale.getDefault().toString().substring(0, 2).equals("zh")|| preferences.getBoolean("DisplayChinese", false)){
		    		this.setTitle("本地天氣預測");
					textUpdate.setText(StringRes.text_label_zh);
				key="localfc_c";
		    } else{
		    		this.setTitle("Local Weather Forecast");
					textUpdate.setText(StringRes.text_label_en);
				key="localfc";
		    }

	     // An absent key yields "", leaving the content view blank.
	     String text=preferences.getString(key, "");
	    
	     ((TextView) this.findViewById(IdRes.text_content)).setText(text);
	     
	}
}
